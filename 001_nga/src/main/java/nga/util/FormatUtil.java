/*
 * Converts java.util.Date values into the matching java.sql types and formats dates with a pattern
 * in the user's locale.
 */
package nga.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日付の変換と書式化を行います。
 */
public class FormatUtil {
    private FormatUtil() {
    }

    /** java.sql.Date に変換します。 */
    public static java.sql.Date toDate(Date date) {
        // The millisecond value is kept as is, and null gives null. The same holds for toTime and
        // toTimestamp.
        return date != null ? new java.sql.Date(date.getTime()) : null;
    }

    /** java.sql.Time に変換します。 */
    public static Time toTime(Date date) {
        return date != null ? new Time(date.getTime()) : null;
    }

    /** java.sql.Timestamp に変換します。 */
    public static Timestamp toTimestamp(Date date) {
        return date != null ? new Timestamp(date.getTime()) : null;
    }

    /** SimpleDateFormat のパターンで書式化します。 */
    public static String format(Date date, String pattern) {
        // A new SimpleDateFormat is created on each call, because that class is not thread-safe.
        return new SimpleDateFormat(pattern, UserLocale.getLocale()).format(date);
    }
}
