package nga.servlet.config;

import nga.util.ConfigurationMap;

/**
 * タグ（モジュール、リクエスト、テンプレートなど）の属性を保持するMapです。
 */
public class ConfigurationInfo extends ConfigurationMap {
    private static final long serialVersionUID = 1L;

    /**
     * モジュールに関する情報
     */
    private ModuleInfo moduleInfo;

    /**
     * @param moduleInfo モジュールインスタンス
     * @param initialCapacity The initial capacity.
     * @param loadFactor The load factor.
     */
    public ConfigurationInfo(ModuleInfo moduleInfo, int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
        this.moduleInfo = moduleInfo;
    }

    /**
     * @param moduleInfo モジュールインスタンス
     * @param initialCapacity The initial capacity.
     */
    public ConfigurationInfo(ModuleInfo moduleInfo, int initialCapacity) {
        super(initialCapacity);
        this.moduleInfo = moduleInfo;
    }

    /**
     * @param moduleInfo モジュールインスタンス
     */
    public ConfigurationInfo(ModuleInfo moduleInfo) {
        // Unlike the other constructors, the initial capacity is left to ConfigurationMap's
        // default constructor.
        setModuleInfo(moduleInfo);
    }

    /**
     * モジュールに関する情報を返します。
     * @return モジュールに関する情報。
     */
    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    /**
     * モジュールに関する情報を設定します。
     * @param moduleInfo モジュールに関する情報。
     */
    public void setModuleInfo(ModuleInfo moduleInfo) {
        this.moduleInfo = moduleInfo;
    }

    /* (非 Javadoc)
     * @see nga.util.ConfigurationMap
     */
    @Override
    public String get(String attrName) {
        String s = super.get(attrName);
        // A value starting with the module's resourceTag character is treated as a resource key:
        // the rest is passed to getText. For example, tag + "title" looks up "title". Null and
        // empty values come back unchanged. Any other value needs moduleInfo to be set.
        if (s != null && s.length() > 0 && s.charAt(0) == moduleInfo.resourceTag) {
            return moduleInfo.getText(s.substring(1));
        } else {
            return s;
        }
    }
}
