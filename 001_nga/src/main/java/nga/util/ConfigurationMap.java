/*
 * A string map of configuration attributes. The typed getters with defaults all read through
 * get(String).
 */
package nga.util;

import java.util.HashMap;

/**
 * 設定の属性名と値を保持するMapです。
 * 既定値つきの取得はすべて {@link #get(String)} を通して値を読みます。
 */
public class ConfigurationMap extends HashMap<String, String> {
    private static final long serialVersionUID = 1L;

    public ConfigurationMap() {
    }

    public ConfigurationMap(int initialCapacity) {
        super(initialCapacity);
    }

    public ConfigurationMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    /** 属性値を返します。 */
    public String get(String key) {
        return super.get(key);
    }

    /** 属性値を返します。値がない場合は既定値を返します。 */
    public String get(String key, String defaultValue) {
        String s = get(key);
        return s != null ? s : defaultValue;
    }

    /** 属性値を整数で返します。値がない場合は既定値を返します。 */
    public int get(String key, int defaultValue) {
        String s = get(key);
        // An empty string counts as absent, and surrounding spaces are trimmed. For example, " 12
        // " gives 12. Text that is not a number makes Integer.parseInt throw
        // NumberFormatException.
        return s != null && s.length() > 0 ? Integer.parseInt(s.trim()) : defaultValue;
    }
}
