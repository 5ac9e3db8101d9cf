package nga.model;

import java.util.Locale;

/**
 * 指定されたフォーマットに対応する文字列形式を取得するメソッド
 * {@code format(Locale, String)} を提供します。
 */
public interface Formattable {
    /** フォーマット指定された文字列形式を取得します。 */
    public String format(Locale locale, String format);
}
