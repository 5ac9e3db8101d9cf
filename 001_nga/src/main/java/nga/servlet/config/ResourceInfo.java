package nga.servlet.config;

import java.util.ResourceBundle;

import nga.util.UserLocale;

/**
 * resource要素（リソースバンドル）の定義を保持するクラスです。
 */
public class ResourceInfo {
    private String id;
    private String className;
    private String parent;

    /**
     * @param id リソースID。
     * @param className リソースバンドルの基底名。
     * @param parent 親リソースID。null可。
     */
    public ResourceInfo(String id, String className, String parent) {
        this.id = id;
        this.className = className;
        this.parent = parent;
    }

    /**
     * リソースIDを返します。
     * @return リソースID。
     */
    public String getId() {
        return id;
    }

    /**
     * 親リソースIDを返します。
     * @return 親リソースID。null の場合あり。
     */
    public String getParent() {
        return parent;
    }

    /**
     * ユーザーのロケールのリソースバンドルを返します。
     * @return リソースバンドル。
     */
    public ResourceBundle getBundle() {
        // Looked up on every call with the current user's locale, so one instance serves users
        // with different locales; a missing bundle throws MissingResourceException.
        return ResourceBundle.getBundle(className, UserLocale.getLocale());
    }
}
