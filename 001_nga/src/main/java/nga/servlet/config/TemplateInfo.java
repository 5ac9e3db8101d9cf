/*
 * Holds one template's four attribute sets: a parameter, property, result and target element.
 * update merges another template's sets into these, which lets one template be layered on top of
 * another.
 */
package nga.servlet.config;

/**
 * テンプレートに関する情報を保持するクラスです。
 */
public class TemplateInfo {
    private static final long serialVersionUID = 1L;

    private String id;
    private ParameterInfo parameterInfo;
    private PropertyInfo propertyInfo;
    private ResultInfo resultInfo;
    private TargetInfo targetInfo;

    /**
     * @param id テンプレートID。
     */
    public TemplateInfo(String id) {
        this.id = id;
        // Each element is built with a null module, so these instances have no module for resource
        // lookup.
        this.parameterInfo = new ParameterInfo(null);
        this.propertyInfo = new PropertyInfo(null);
        this.resultInfo = new ResultInfo(null);
        this.targetInfo = new TargetInfo(null);
    }

    /**
     * テンプレートIDを返します。
     * @return テンプレートID。
     */
    public String getId() {
        return id;
    }

    /**
     * パラメータ設定を返す
     * @return パラメータ設定。
     */
    public ParameterInfo getParameterInfo() {
        return parameterInfo;
    }

    /**
     * プロパティ設定を返す
     * @return プロパティ設定。
     */
    public PropertyInfo getPropertyInfo() {
        return propertyInfo;
    }

    /**
     * リザルト設定を返す
     * @return リザルト設定。
     */
    public ResultInfo getResultInfo() {
        return resultInfo;
    }

    /**
     * ターゲット設定を返す
     * @return ターゲット設定。
     */
    public TargetInfo getTargetInfo() {
        return targetInfo;
    }

    /**
     * 引数のテンプレート情報でインスタンス内容を上書きします。
     * @param templateInfo テンプレート情報。
     */
    public void update(TemplateInfo templateInfo) {
        // putAll copies every attribute of the argument into the matching map, so a key in both
        // takes the argument's value and a key only here is kept. For example, name=a here and
        // name=b in the argument leaves name=b.
        propertyInfo.putAll(templateInfo.propertyInfo);
        parameterInfo.putAll(templateInfo.parameterInfo);
        resultInfo.putAll(templateInfo.resultInfo);
        targetInfo.putAll(templateInfo.targetInfo);
    }
}
