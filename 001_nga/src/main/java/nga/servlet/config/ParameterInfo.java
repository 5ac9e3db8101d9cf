/*
 * Holds one request-parameter element: its attributes live in the inherited map, where get
 * resolves values that begin with the module's resource tag, plus the parser class and a map of
 * property elements keyed by name.
 */
package nga.servlet.config;

import nga.servlet.spi.ParameterParser;

/**
 * リクエストパラメータ要素内の要素を保持するクラスです。
 */
public class ParameterInfo extends ConfigurationInfo {
    private static final long serialVersionUID = 1L;

    private Class<ParameterParser> parser;
    /**
     * Created with the instance, so getPropertyInfoMap never returns null and callers fill the
     * returned map in place.
     */
    private PropertyInfoMap propertyMap = new PropertyInfoMap();

    /**
     * @param mi モジュール情報インスタンス
     */
    public ParameterInfo(ModuleInfo mi) {
        super(mi);
    }

    /**
     * パラメータ・パーサ・クラス を返します。
     * @return パラメータ・パーサ・クラス。
     */
    public Class<ParameterParser> getParser() {
        return parser;
    }

    /**
     * パラメータ・パーサ・クラスを設定します。
     * @param parser パラメータ・パーサ・クラス。
     */
    public void setParser(Class<ParameterParser> parser) {
        this.parser = parser;
    }

    /**
     * プロパティ情報マップを返します。
     * キーにプロパティ名称（name属性値）を持ちます。
     * @return プロパティ情報マップ。
     */
    public PropertyInfoMap getPropertyInfoMap() {
        return propertyMap;
    }
}
