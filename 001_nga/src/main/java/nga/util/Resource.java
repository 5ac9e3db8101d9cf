/*
 * Builds messages from a resource bundle in the user's locale. The instance form remembers a base
 * name; the static form takes one per call.
 */
package nga.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * ユーザーのロケールのリソースバンドルからメッセージを組み立てます。
 */
public class Resource {
    private String baseName;

    /**
     * @param baseName リソースバンドルの基底名
     */
    public Resource(String baseName) {
        this.baseName = baseName;
    }

    /** キーのメッセージに引数を埋め込んで返します。 */
    public String message(String key, Object... args) {
        return getMessage(baseName, key, args);
    }

    /** 基底名のリソースバンドルからキーのメッセージに引数を埋め込んで返します。 */
    public static String getMessage(String baseName, String key, Object... args) {
        ResourceBundle bundle = ResourceBundle.getBundle(baseName, UserLocale.getLocale());
        // The bundle text is a MessageFormat pattern. For example, "{0} items" with 3 gives "3
        // items". A missing key makes getString throw.
        return new MessageFormat(bundle.getString(key), UserLocale.getLocale()).format(args);
    }
}
