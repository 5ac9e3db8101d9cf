/*
 * Stores per-user objects as HTTP session attributes, under the given ID with a fixed prefix.
 */
package nga.servlet.dsp.adapter;

import nga.servlet.ServiceInfo;

/**
 * ユーザーごとのデータをHTTPセッションに保持します。
 */
public class UserDataManager {
    /** セッション属性名の接頭辞です。 */
    private static final String PREFIX = "nga.user.data.";

    private UserDataManager() {
    }

    /** IDに対応するユーザーデータを返します。ない場合は null を返します。 */
    public static Object get(ServiceInfo serviceInfo, String id) {
        // The prefix keeps these entries apart from other session attributes. For example, ID
        // "cart" becomes the attribute "nga.user.data.cart".
        return serviceInfo.getSession().getAttribute(PREFIX + id);
    }

    /** IDに対応するユーザーデータを設定します。 */
    public static void put(ServiceInfo serviceInfo, String id, Object value) {
        serviceInfo.getSession().setAttribute(PREFIX + id, value);
    }
}
