/*
 * Holds one module's definitions: resource bundles, pages and requests, each in its own map keyed
 * by ID. The set methods replace any entry with the same ID and return the one they replaced.
 * getText resolves a "resourceId.key" name by walking a resource and its chain of parents. If none
 * of them has the key, it falls back to the framework's own message bundle. getMessage then fills
 * that text's placeholders using the user's locale.
 */
package nga.servlet.config;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import nga.util.UserLocale;

/**
 * モジュール（サーブレットパスの最後の / まで）の定義を保持するクラスです。
 */
public class ModuleInfo {
    /** フレームワークのメッセージリソースです。 */
    private static final String MESSAGE = "nga.servlet.Message";

    /** リソースデータのタグ文字です。 */
    final char resourceTag;

    /**
     * Set only in the constructor. Resource, page and request IDs are separate keys in the maps
     * below and are unrelated to this one.
     */
    private String id;
    private Map<String, ResourceInfo> resourceMap = new HashMap<String, ResourceInfo>();
    private Map<String, PageInfo> pageMap = new HashMap<String, PageInfo>();
    private Map<String, RequestInfo> requestMap = new HashMap<String, RequestInfo>();

    /**
     * @param id モジュールID。
     * @param resourceTag リソースデータのタグ文字。
     */
    public ModuleInfo(String id, char resourceTag) {
        this.id = id;
        this.resourceTag = resourceTag;
    }

    /**
     * モジュールIDを返します。
     * @return モジュールID。
     */
    public String getId() {
        return id;
    }

    /**
     * リソース定義を設定します。
     * @return 同じIDで設定されていたリソース定義。ない場合は null。
     */
    public ResourceInfo setResourceInfo(String id, ResourceInfo resourceInfo) {
        return resourceMap.put(id, resourceInfo);
    }

    /**
     * ページ定義を設定します。
     * @return 同じIDで設定されていたページ定義。ない場合は null。
     */
    public PageInfo setPageInfo(String id, PageInfo pageInfo) {
        return pageMap.put(id, pageInfo);
    }

    /**
     * ページ定義を返します。
     * @return ページ定義。ない場合は null。
     */
    public PageInfo getPageInfo(String id) {
        return pageMap.get(id);
    }

    /**
     * リクエスト定義を設定し、そのモジュールをこのモジュールにします。
     * @return 同じIDで設定されていたリクエスト定義。ない場合は null。
     */
    public RequestInfo setRequestInfo(String id, RequestInfo requestInfo) {
        // The back-reference is set before the request is stored. It is set even when the call
        // replaces an existing entry.
        requestInfo.setModuleInfo(this);
        return requestMap.put(id, requestInfo);
    }

    /**
     * リクエスト定義を返します。
     * @return リクエスト定義。ない場合は null。
     */
    public RequestInfo getRequestInfo(String id) {
        return requestMap.get(id);
    }

    /**
     * リソースのテキストを返します。
     * 「リソースID.キー」のキーはそのリソースから読み、ない場合は親リソースから読みます。
     * どのリソースにもないキーは全体をフレームワークのメッセージリソースから読みます。
     * @param key キー。
     * @return テキスト。
     */
    public String getText(String key) {
        // Only the first dot splits the key. For "res.a.b", resource "res" is asked for "a.b". A
        // key with no dot, or one starting with a dot, goes straight to the framework bundle.
        int index = key.indexOf('.');
        if (index > 0) {
            String rest = key.substring(index + 1);
            // The loop moves to the parent resource each time the key is not found. It ends when a
            // parent ID is null or not registered in this module.
            for (ResourceInfo ri = resourceMap.get(key.substring(0, index)); ri != null;
                    ri = resourceMap.get(ri.getParent())) {
                ResourceBundle bundle = ri.getBundle();
                if (bundle.containsKey(rest)) {
                    return bundle.getString(rest);
                }
            }
        }
        // The full key, not the part after the dot, is looked up here. A key that is also missing
        // from this bundle ends in ResourceBundle's MissingResourceException.
        return ResourceBundle.getBundle(MESSAGE, UserLocale.getLocale()).getString(key);
    }

    /**
     * リソースのテキストに引数を埋め込んだメッセージを返します。
     * @param key キー。
     * @param args 引数。
     * @return メッセージ。
     */
    public String getMessage(String key, Object... args) {
        return new MessageFormat(getText(key), UserLocale.getLocale()).format(args);
    }
}
