/*
 * Converts the text of a submitted property value into a typed object that is stored back on the
 * same PropertyValue. Each nested parser handles one target type: its parse method runs checks
 * from the PropertyValueParser base class, then either calls setObject with the converted value
 * and returns true, or returns false when a check or conversion fails. The FOR_ constants hold one
 * shared instance of each parser, and the nested classes declare no fields of their own.
 */
package nga.servlet.dsp.parser;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;

import nga.model.UpdatableByText;
import nga.servlet.ErrorInfo;
import nga.servlet.config.PropertyInfo;
import nga.util.FormatUtil;

/**
 * プロパティ値を解析するクラスを集めたクラスです。
 *
 */
public class PropertyValueParserCollection {

	/**
	 * 文字列を表現しているテキストからString型に変換する場合に使用されます。
	 *
	 */
	public static class StringPropertyParser extends PropertyValueParser {
		public boolean parse(PropertyValue pv) {

			// 必須チェック
			if (!checkRequired(pv)) {
				return false;
			}

			// 長さのチェック
			String value = pv.getValue();
			// A null or empty value that has passed checkRequired is stored as null and returns
			// true, so it never reaches the length, byte-length and character-type checks below.
			if ((value == null) || (value.length() == 0)) {
				pv.setObject(null);
				return true;
			}

			if (!checkLength(pv)) {
				return false;
			}

			// バイト数のチェック
			if (!checkByteLength(pv)) {
				return false;
			}

			// 文字種のチェック
			if (!checkCharType(pv)) {
				return false;
			}

			// The original text is stored unchanged, and only after all three checks have passed.
			pv.setObject(value);
			return true;
		}
	}

	/**
	 * 文字を表現しているテキストからcharまたはChar型に変換する場合に使用されます。
	 *
	 */
	public static class CharactorPropertyParser extends PropertyValueParser {

		public boolean parse(PropertyValue pv) {

			if (!checkRequired(pv)) {
				return false;
			}

			String value = pv.getValue();
			if ((value == null) || (value.length() == 0)) {
				pv.setObject(null);
				return true;
			}

			if (!checkCharType(pv)) {
				return false;
			}

			// Only the first character is kept: after checkCharType passes, "abc" is stored as
			// 'a', and no length check runs, so extra characters are not rejected here.
			pv.setObject(Character.valueOf(value.charAt(0)));
			return true;
		}
	}

	/**
	 * 真偽値を表現しているテキストからbooleanまたはBoolean型に変換する場合に使用されます。
	 * 
	 */
	public static class BooleanPropertyParser extends PropertyValueParser {

		public boolean parse(PropertyValue pv) {

			// No required or format check runs here, so this parser never returns false. A null
			// value becomes FALSE. Boolean.valueOf yields TRUE only for "true" in any letter case,
			// so "yes", "1" and the empty string all become FALSE.
			String value = pv.getValue();

			if (value == null) {
				pv.setObject(Boolean.FALSE);
				return true;
			}

			pv.setObject(Boolean.valueOf(value));
			return true;
		}
	}

	/**
	 * 数値を表すテキストからintまたはInteger型に変換する場合に使用されます。
	 * 
	 */
	public static class IntegerPropertyParser extends PropertyValueParser {

		public boolean parse(PropertyValue pv) {

			String value = pv.getValue();
			// The object is built from delC's result rather than the raw value, while checkNum is
			// given the whole PropertyValue; a null result from delC is stored as null.
			String s = delC(value);

			try {

				if (!checkNum(pv)) {
					return false;
				}

				pv.setObject(s != null ? new Integer(s) : null);
				return true;
			}
			catch (NumberFormatException e) {
				// Text that the Integer constructor rejects, such as "2147483648", which is one
				// past Integer.MAX_VALUE, lands here and handleNumberFormatException supplies the
				// result; the try also encloses checkNum.
				return handleNumberFormatException(pv);
			}
		}
	}

	/**
	 * 数値を表すテキストからlongまたはLong型に変換する場合に使用されます。
	 * 
	 */
	public static class LongPropertyParser extends PropertyValueParser {

		public boolean parse(PropertyValue pv) {

			String value = pv.getValue();
			String s = delC(value);

			try {

				if (!checkNum(pv)) {
					return false;
				}

				// The flow matches IntegerPropertyParser but uses Long's range, so
				// "9223372036854775808" reaches the catch.
				pv.setObject(s != null ? new Long(s) : null);
				return true;
			}
			catch (NumberFormatException e) {
				return handleNumberFormatException(pv);
			}
		}
	}

	/**
	 * 数値を表すテキストからshortまたはShort型に変換する場合に使用されます。
	 * 
	 */
	public static class ShortPropertyParser extends PropertyValueParser {

		public boolean parse(PropertyValue pv) {

			String value = pv.getValue();
			String s = delC(value);

			try {

				if (!checkNum(pv)) {
					return false;
				}

				// Short accepts only -32768 to 32767, so "40000" consists of valid digits but
				// still throws NumberFormatException and goes to the catch.
				pv.setObject(s != null ? new Short(s) : null);
				return true;
			}
			catch (NumberFormatException e) {
				return handleNumberFormatException(pv);
			}
		}
	}

	/**
	 * 数値を表すテキストからbyteまたはByte型に変換する場合に使用されます。
	 * 
	 */
	public static class BytePropertyParser extends PropertyValueParser {

		public boolean parse(PropertyValue pv) {
			String value = pv.getValue();
			String s = delC(value);

			try {

				if (!checkNum(pv)) {
					return false;
				}

				// Byte's range is -128 to 127, so "200" throws NumberFormatException here.
				pv.setObject(s != null ? new Byte(s) : null);
				return true;
			}
			catch (NumberFormatException e) {
				return handleNumberFormatException(pv);
			}
		}
	}

	/**
	 * 数値を表すテキストからfloatまたはFloat型に変換する場合に使用されます。
	 * 
	 */
	public static class FloatPropertyParser extends PropertyValueParser {

		public boolean parse(PropertyValue pv) {

			String value = pv.getValue();
			String s = delC(value);

			try {

				if (!checkNum(pv)) {
					return false;
				}

				// Out-of-range text does not throw here: "1e40" becomes Float Infinity. Forms such
				// as "1e3" and "NaN" are also accepted by the constructor.
				pv.setObject(s != null ? new Float(s) : null);
				return true;
			}
			catch (NumberFormatException e) {
				return handleNumberFormatException(pv);
			}
		}
	}

	/**
	 * 数値を表すテキストからdoubleまたはDouble型に変換する場合に使用されます。
	 * 
	 */
	public static class DoublePropertyParser extends PropertyValueParser {

		public boolean parse(PropertyValue pv) {

			String value = pv.getValue();
			String s = delC(value);

			try {

				if (!checkNum(pv)) {
					return false;
				}

				// Double likewise turns "1e400" into Infinity instead of throwing an exception.
				pv.setObject(s != null ? new Double(s) : null);
				return true;
			}
			catch (NumberFormatException e) {
				return handleNumberFormatException(pv);
			}
		}
	}

	/**
	 * 数値を表すテキストからBigDecimal型に変換する場合に使用されます。
	 * 
	 */
	public static class BigDecimalPropertyParser extends PropertyValueParser {

		public boolean parse(PropertyValue pv) {

			String value = pv.getValue();
			String s = delC(value);

			try {

				if (!checkNum(pv)) {
					return false;
				}

				// BigDecimal keeps the scale written in the text, so "1.50" is stored with scale 2
				// rather than as 1.5.
				pv.setObject(s != null ? new BigDecimal(s) : null);
				return true;
			}
			catch (NumberFormatException e) {
				return handleNumberFormatException(pv);
			}
		}
	}

	/**
	 * 数値を表すテキストからBigInteger型に変換する場合に使用されます。
	 * 
	 */
	public static class BigIntegerPropertyParser extends PropertyValueParser {

		public boolean parse(PropertyValue pv) {

			String value = pv.getValue();
			String s = delC(value);

			try {

				if (!checkNum(pv)) {
					return false;
				}

				// BigInteger has no range limit, so only malformed text, such as "1.0", reaches
				// the catch.
				pv.setObject(s != null ? new BigInteger(s) : null);
				return true;
			}
			catch (NumberFormatException e) {
				return handleNumberFormatException(pv);
			}
		}
	}

	/**
	 * 日付を表すテキストからjava.util.Date型に変換する場合に使用されます。
	 * 
	 */
	public static class DatePropertyParser extends PropertyValueParser {

		public boolean parse(PropertyValue pv) {
			// All of the work is handed to toDate with the pattern yyyy/MM/dd, and its result is
			// returned unchanged.
			return toDate(pv, "yyyy/MM/dd");
		}
	}

	/**
	 * 日付を表すテキストからjava.sql.Date型に変換する場合に使用されます。
	 * 
	 */
	public static class SqlDatePropertyParser extends PropertyValueParser {

		public boolean parse(PropertyValue pv) {

			// The java.sql variants reuse toDate. Only on success do they replace the Date read
			// back from the object with FormatUtil's conversion of it; on failure the object is
			// left as toDate set it.
			if (toDate(pv, "yyyy/MM/dd")) {
				pv.setObject(FormatUtil.toDate((Date)pv.getObject()));
				return true;
			}

			return false;
		}
	}

	/**
	 * 時刻を表すテキストからjava.sql.Time型に変換する場合に使用されます。
	 * 
	 */
	public static class SqlTimePropertyParser extends PropertyValueParser {

		public boolean parse(PropertyValue pv) {

			// Only hours and minutes are in this pattern.
			if (toDate(pv, "HH:mm")) {
				pv.setObject(FormatUtil.toTime((Date)pv.getObject()));
				return true;
			}

			return false;
		}
	}

	/**
	 * 日時を表すテキストからjava.sql.Timestamp型に変換する場合に使用されます。
	 * 
	 */
	public static class SqlTimestampPropertyParser extends PropertyValueParser {

		public boolean parse(PropertyValue pv) {

			if (toDate(pv, "yyyy/MM/dd HH:mm:ss.SSS")) {
				pv.setObject(FormatUtil.toTimestamp((Date)pv.getObject()));
				return true;
			}

			return false;
		}
	}

	/**
	 * テキストに変換可能なオブジェクト（(UpdatableByText)を実装したクラス）
	 *  の場合に使用されます。
	 * 
	 */
	public static class TextConvertibleParser extends PropertyValueParser {

		/**
		 * Empty or null text returns true without calling update, so the existing object keeps its
		 * state. Otherwise the object the PropertyValue already holds must implement
		 * UpdatableByText, and it is updated in place rather than replaced.
		 */
		public boolean parse(PropertyValue pv) {

			if (!checkRequired(pv)) {
				return false;
			}

			String value = pv.getValue();
			if ((value == null) || (value.length() == 0)) {
				return true;
			}
			try {
				((UpdatableByText)pv.getObject()).update(value);
			}
			catch (ParseException e) {

				// A ParseException is recorded against the property's name and text. When a label
				// exists, the key ending in 2 receives both the text and the label; otherwise the
				// key ending in 1 receives only the text. The method then returns false.
				PropertyInfo constraints = pv.getPropertyInfo();
				ErrorInfo errorInfo = pv.getErrorInfo();
				String name = pv.getName();
				String label = getLabel(constraints);

				if (label != null) {
					errorInfo.add(name, value, "dspm.cannot_text_convert2",
							value, label);
				}
				else {
					errorInfo.add(name, value, "dspm.cannot_text_convert1",
							value);
				}
				return false;
			}
			return true;
		}
	}

	/**
	 * 各クラスから生成されたPropertyValueParserです。
	 */
	public static final PropertyValueParser FOR_STRING = new StringPropertyParser();
	/**
	 * Each FOR_ constant is created once when this class is loaded and is handed out as is to
	 * every caller.
	 */
	public static final PropertyValueParser FOR_CHARACTOR = new CharactorPropertyParser();
	public static final PropertyValueParser FOR_BOOLEAN = new BooleanPropertyParser();
	public static final PropertyValueParser FOR_INTEGER = new IntegerPropertyParser();
	public static final PropertyValueParser FOR_LONG = new LongPropertyParser();
	public static final PropertyValueParser FOR_SHORT = new ShortPropertyParser();
	public static final PropertyValueParser FOR_BYTE = new BytePropertyParser();
	public static final PropertyValueParser FOR_FLOAT = new FloatPropertyParser();
	public static final PropertyValueParser FOR_DOUBLE = new DoublePropertyParser();
	public static final PropertyValueParser FOR_BIGDECIMAL = new BigDecimalPropertyParser();
	public static final PropertyValueParser FOR_BIGINTEGER = new BigIntegerPropertyParser();
	public static final PropertyValueParser FOR_DATE = new DatePropertyParser();
	public static final PropertyValueParser FOR_SQLDATE = new SqlDatePropertyParser();
	public static final PropertyValueParser FOR_SQLTIME = new SqlTimePropertyParser();
	public static final PropertyValueParser FOR_SQLTIMESTAMP = new SqlTimestampPropertyParser();
	public static final PropertyValueParser FOR_TEXTCONVERTIBLE = new TextConvertibleParser();
}
