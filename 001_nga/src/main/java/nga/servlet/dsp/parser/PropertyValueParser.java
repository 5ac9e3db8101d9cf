/*
 * Base for parsers that turn a request parameter's text into a property value. It also provides
 * the checks subclasses combine: required, length, byte length, character type, numeric and date.
 * Each check reads its limit from the property's attributes. A failed check records an error
 * through addError and returns false. An empty value passes every check except required. Error
 * keys get the suffix "1" or "2" depending on whether the property has a label.
 */
package nga.servlet.dsp.parser;

import java.nio.charset.Charset;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nga.servlet.config.PropertyInfo;
import nga.util.ConfigurationException;
import nga.util.UserLocale;

/**
 * リクエストパラメータのテキストを解析してプロパティの値にするクラスの基底クラスです。
 * <p>
 * 入力チェックはプロパティ要素の属性で指定します。
 * </p>
 * <dl>
 * <dt>{@code required="true"}<dd>入力必須
 * <dt>{@code length}<dd>最大文字数
 * <dt>{@code byte-length}<dd>システムデータの文字コードでの最大バイト数
 * <dt>{@code char-type}<dd>入力できる文字の種類（digit: 数字、alpha: 英字、alnum: 英数字、ascii: 半角文字）
 * <dt>{@code format}<dd>日付の書式
 * <dt>{@code label}<dd>エラーメッセージに入れる項目名
 * </dl>
 * チェックに失敗した場合はエラー情報に項目を追加し false を返します。
 * メッセージのキーはラベルがない場合は「キー1」、ある場合は「キー2」です。
 */
public abstract class PropertyValueParser {

    /** 文字種ごとの入力できる文字のパターンです。 */
    private static final Map<String, String> CHAR_TYPES = new HashMap<String, String>();

    static {
        // String.matches must match the whole value, so these patterns accept only strings made
        // entirely of the listed characters. For example, "12a" fails "digit".
        CHAR_TYPES.put("digit", "[0-9]*");
        CHAR_TYPES.put("alpha", "[A-Za-z]*");
        CHAR_TYPES.put("alnum", "[0-9A-Za-z]*");
        CHAR_TYPES.put("ascii", "[\\x20-\\x7E]*");
    }

    /**
     * パラメータのテキストを解析し、結果を {@link PropertyValue#setObject(Object)} で設定します。
     * @param pv プロパティ値。
     * @return 解析に成功した場合は true。
     */
    public abstract boolean parse(PropertyValue pv);

    /**
     * プロパティに指定されたパーサのクラス名を返します。
     * @param pi プロパティ情報。
     * @return parser属性。ない場合は null。
     */
    public static String getParser(PropertyInfo pi) {
        return pi.get("parser");
    }

    /**
     * プロパティのラベルを返します。
     * @param pi プロパティ情報。
     * @return label属性。ない場合は null。
     */
    protected static String getLabel(PropertyInfo pi) {
        return pi.get("label");
    }

    /** 桁区切りのカンマを除いたテキストを返します。null または空文字列の場合は null を返します。 */
    protected static String delC(String s) {
        if (s == null || s.length() == 0) {
            return null;
        }
        // Only commas are removed. For example, "1,234" becomes "1234".
        return s.replace(",", "");
    }

    /** 必須チェックを行います。 */
    protected boolean checkRequired(PropertyValue pv) {
        // Only the exact text "true" makes a property required. "TRUE" or "yes" does not.
        if ("true".equals(pv.getPropertyInfo().get("required")) && isEmpty(pv.getValue())) {
            return addError(pv, "dspm.required");
        }
        return true;
    }

    /** 最大文字数のチェックを行います。 */
    protected boolean checkLength(PropertyValue pv) {
        int max = pv.getPropertyInfo().get("length", -1);
        String value = pv.getValue();
        // The -1 default turns the check off. Counting code points means a surrogate pair counts
        // as one character. A limit of 0 rejects any non-empty value.
        if (max > -1 && !isEmpty(value) && value.codePointCount(0, value.length()) > max) {
            return addError(pv, "dspm.length", max);
        }
        return true;
    }

    /** 最大バイト数のチェックを行います。 */
    protected boolean checkByteLength(PropertyValue pv) {
        int max = pv.getPropertyInfo().get("byte-length", -1);
        String value = pv.getValue();
        if (max > -1 && !isEmpty(value)
                && value.getBytes(Charset.forName(pv.getServiceInfo().getSystemEncoding())).length > max) {
            return addError(pv, "dspm.byte_length", max);
        }
        return true;
    }

    /** 文字種のチェックを行います。 */
    protected boolean checkCharType(PropertyValue pv) {
        String type = pv.getPropertyInfo().get("char-type");
        String value = pv.getValue();
        if (type == null || isEmpty(value)) {
            return true;
        }
        String pattern = CHAR_TYPES.get(type);
        if (pattern == null) {
            // An unknown char-type is a configuration error, so it throws instead of adding a user
            // error.
            throw new ConfigurationException(pv.getModuleInfo().getMessage("dspm.invalid_char_type", type));
        }
        if (!value.matches(pattern)) {
            return addError(pv, "dspm.char_type", type);
        }
        return true;
    }

    /** 数値のテキストに対するチェック（必須、最大文字数）を行います。 */
    protected boolean checkNum(PropertyValue pv) {
        // The && stops at the first failure, so at most one error is recorded for the property.
        return checkRequired(pv) && checkLength(pv);
    }

    /** 数値に変換できないテキストのエラーを追加し false を返します。 */
    protected boolean handleNumberFormatException(PropertyValue pv) {
        return addError(pv, "dspm.invalid_number");
    }

    /**
     * テキストを日付に変換します。書式は format属性、ない場合は既定の書式です。
     * 空のテキストは null になります。
     * @param pv プロパティ値。
     * @param defaultPattern 既定の書式。
     * @return 変換に成功した場合は true。
     */
    protected boolean toDate(PropertyValue pv, String defaultPattern) {
        if (!checkRequired(pv)) {
            return false;
        }
        String value = pv.getValue();
        if (isEmpty(value)) {
            pv.setObject(null);
            return true;
        }
        // A lenient format of false rejects out-of-range fields instead of rolling them over.
        String pattern = pv.getPropertyInfo().get("format", defaultPattern);
        SimpleDateFormat format = new SimpleDateFormat(pattern, UserLocale.getLocale());
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date date = format.parse(value, pos);
        // Comparing the parse position with the length rejects text left over after a complete
        // date, which parse(String, ParsePosition) would otherwise ignore.
        if (date == null || pos.getIndex() != value.length()) {
            return addError(pv, "dspm.invalid_date", pattern);
        }
        pv.setObject(date);
        return true;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * エラー情報に項目を追加し false を返します。
     * メッセージの引数は、入力値、args、（ラベルがある場合）ラベルの順です。
     */
    private boolean addError(PropertyValue pv, String key, Object... args) {
        String label = getLabel(pv.getPropertyInfo());
        // Two extra slots hold the input value first and the label last. For example, key
        // "dspm.length", max 10 and label "Name" give [value, 10, "Name"] and key "dspm.length2".
        // Without a label, the last slot is null and the key is "dspm.length1".
        Object[] a = new Object[args.length + 2];
        a[0] = pv.getValue();
        System.arraycopy(args, 0, a, 1, args.length);
        a[a.length - 1] = label;
        pv.getErrorInfo().add(pv.getName(), pv.getValue(), key + (label != null ? "2" : "1"), a);
        return false;
    }
}
