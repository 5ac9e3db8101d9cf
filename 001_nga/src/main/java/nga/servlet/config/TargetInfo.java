/*
 * Holds the attributes of one target element as a string map, plus an optional list of child
 * targets. Named getters read fixed attributes such as name, id, type and include. getAttribute
 * adds one rule: a value written as "${property}" is replaced by that property read from a given
 * object through MethodOperator. Errors from that lookup become ConfigurationException, with
 * messages from the owning module.
 */
package nga.servlet.config;

import java.lang.reflect.InvocationTargetException;

import nga.util.ConfigurationException;
import nga.util.MethodOperator;

/**
 * ターゲット要素（またはテンプレートのショートカット要素）の属性を保持するクラスです。
 */
public class TargetInfo extends ConfigurationInfo {
    private static final long serialVersionUID = 1L;

    private TargetInfoList children;

    /**
     * @param mi モジュール情報インスタンス
     */
    public TargetInfo(ModuleInfo mi) {
        super(mi);
    }

    /**
     * name属性を返します。
     * @return name属性。
     */
    public String getName() {
        return get("name");
    }

    /**
     * id属性を返します。
     * @return id属性。
     */
    public String getId() {
        return get("id");
    }

    /**
     * type属性を返します。
     * @return type属性。
     */
    public String getType() {
        return get("type");
    }

    /**
     * include属性を返します。
     * @return include属性。
     */
    public String getInclude() {
        return get("include");
    }

    /**
     * 子のターゲット情報リストを返します。
     * @return 子のターゲット情報リスト。null の場合あり。
     */
    public TargetInfoList getChildren() {
        return children;
    }

    /**
     * 子のターゲット情報リストを設定します。
     * @param children 子のターゲット情報リスト。
     */
    public void setChildren(TargetInfoList children) {
        this.children = children;
    }

    /**
     * 属性値を返します。「${プロパティ名}」と書かれた値はオブジェクトのプロパティ値を返します。
     * @param name 属性名。
     * @param valueObject プロパティを読むオブジェクト。
     * @return 属性値。
     */
    public Object getAttribute(String name, Object valueObject) {
        String s = get(name);
        // The value is returned unchanged when there is no attribute, no object to read from, or
        // the text is not wrapped in "${" and "}". For example, "${title}" with a non-null object
        // reads property "title".
        if (s == null || valueObject == null || !s.startsWith("${") || !s.endsWith("}")) {
            return s;
        }
        // The property name is looked up without regard to case, so "${Title}" and "${title}" find
        // the same getter. "${}" yields an empty name, which has no getter and fails below.
        String property = s.substring(2, s.length() - 1);
        try {
            return MethodOperator.get(property, valueObject);
        } catch (IllegalAccessException e) {
            // MethodOperator.get signals a missing getter with IllegalAccessException, so this
            // branch reports the bean class and the property name.
            throw new ConfigurationException(getModuleInfo().getMessage("dspm.no_getter_method",
                    valueObject.getClass().getName(), property), e);
        } catch (InvocationTargetException e) {
            // The getter itself threw. Its own exception is unwrapped and passed on as both the
            // message and the cause.
            throw new ConfigurationException(e.getCause().getMessage(), e.getCause());
        }
    }
}
