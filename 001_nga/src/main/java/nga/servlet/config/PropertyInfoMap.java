/*
 * Map from a property's name to its PropertyInfo, held by ParameterInfo.
 */
package nga.servlet.config;

import java.util.HashMap;

/**
 * プロパティ要素を保持するマップです。
 * 名称をキーに保持します。
 */
public class PropertyInfoMap extends HashMap<String, PropertyInfo> {
    private static final long serialVersionUID = 1L;
}
