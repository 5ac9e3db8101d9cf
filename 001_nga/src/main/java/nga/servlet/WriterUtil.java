/*
 * Turns values into XML-escaped text and writes them as name="value" attributes. format picks a
 * conversion by the value's type, but only when a format pattern is given. Every result passes
 * through escape before it is returned. The attr overloads skip null values, and the TargetInfo
 * overloads first resolve the attribute through the target definition.
 */
package nga.servlet;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;

import nga.model.Formattable;
import nga.servlet.config.TargetInfo;
import nga.util.FormatUtil;
import nga.util.UserLocale;

/**
 * 値をXMLのテキストや属性として出力するためのユーティリティです。
 * 出力する文字列はすべてXMLとしてエスケープされます。
 */
public class WriterUtil {
    private WriterUtil() {
    }

    /** 値のテキスト表現を返します。null の場合は空文字列です。 */
    public static String format(Object o) {
        return format(o, null);
    }

    /**
     * 値をフォーマットしたテキスト表現を返します。
     * フォーマットが指定された場合、Formattable はその format で、日付と数値は書式で変換します。
     */
    public static String format(Object o, String fmt) {
        // Branch order matters. A null value gives "" before anything else is checked, and without
        // a pattern even Formattable, Date and Number values use toString. For example, the number
        // 1234.5 with "#,##0.0" gives "1,234.5" in a locale whose grouping separator is a comma.
        String s;
        if (o == null) {
            s = "";
        } else if (fmt == null) {
            s = o.toString();
        } else if (o instanceof Formattable) {
            s = ((Formattable) o).format(UserLocale.getLocale(), fmt);
        } else if (o instanceof Date) {
            s = FormatUtil.format((Date) o, fmt);
        } else if (o instanceof Number) {
            s = new DecimalFormat(fmt, DecimalFormatSymbols.getInstance(UserLocale.getLocale())).format(o);
        } else {
            s = o.toString();
        }
        return escape(s);
    }

    /** 属性 name="値" を出力します。値が null の場合は何も出力しません。 */
    public static void attr(PrintWriter writer, String name, Object value) {
        attr(writer, name, value, null);
    }

    /** 属性 name="フォーマットした値" を出力します。値が null の場合は何も出力しません。 */
    public static void attr(PrintWriter writer, String name, Object value, String fmt) {
        // Because format escapes the value, a value containing a quote cannot end the attribute
        // early. The name is written as given, without escaping.
        if (value != null) {
            writer.print(" " + name + "=\"" + format(value, fmt) + "\"");
        }
    }

    /** ターゲット情報の属性を出力します。 */
    public static void attr(PrintWriter writer, String name, TargetInfo targetInfo, Object valueObject) {
        // The raw attribute text is passed through getAttribute, so a "${property}" value becomes
        // that property of valueObject before it is printed.
        attr(writer, name, targetInfo.getAttribute(name, valueObject));
    }

    /** ターゲット情報の属性をフォーマットして出力します。 */
    public static void attr(PrintWriter writer, String name, TargetInfo targetInfo, Object valueObject, String fmt) {
        attr(writer, name, targetInfo.getAttribute(name, valueObject), fmt);
    }

    /** XMLの特殊文字をエスケープし、XMLに書けない制御文字を除きます。 */
    private static String escape(String s) {
        // Characters below 0x20 other than tab, line feed and carriage return are dropped, because
        // XML 1.0 does not allow them. For example, "a<b" becomes "a&lt;b", and a NUL character
        // disappears.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default:
                if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }
}
