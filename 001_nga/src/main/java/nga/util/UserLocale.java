/*
 * Keeps one locale per thread: setLocale stores it for the calling thread only, and getLocale
 * reads it back.
 */
package nga.util;

import java.util.Locale;

/**
 * 処理中のユーザーのロケールをスレッドごとに保持します。
 */
public class UserLocale {
    private static ThreadLocal<Locale> locale = new ThreadLocal<Locale>();

    private UserLocale() {
    }

    /** このスレッドのロケールを設定します。 */
    public static void setLocale(Locale l) {
        locale.set(l);
    }

    /** このスレッドのロケールを返します。未設定の場合は既定のロケールを返します。 */
    public static Locale getLocale() {
        Locale l = locale.get();
        // Nothing set, or null set, falls back to the JVM default locale.
        return l != null ? l : Locale.getDefault();
    }
}
