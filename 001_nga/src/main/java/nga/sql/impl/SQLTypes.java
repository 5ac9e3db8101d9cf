/*
 * Maps between Java classes and java.sql.Types codes in both directions. getSQLType picks a type
 * code for a class, and getJavaType picks the class to read a column of a given code into. The two
 * are not exact inverses: Integer.class gives INTEGER, which maps back to int.class unless
 * nullable is true.
 */
package nga.sql.impl;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

class SQLTypes {
	/**
	 * This static is not final, so assigning it changes the code returned for String on every
	 * later call.
	 */
	static int CharType = Types.VARCHAR;

	static int BinType = Types.VARBINARY;

	public static int getSQLType(Class javatype) {
		if (javatype.equals(String.class)) {
			return CharType;
		} else if (javatype.equals(int.class) || javatype.equals(Integer.class)) {
			return Types.INTEGER;
		} else if (javatype.equals(long.class) || javatype.equals(Long.class)) {
			return Types.BIGINT;
		} else if (javatype.equals(float.class) || javatype.equals(Float.class)) {
			return Types.REAL;
		} else if (javatype.equals(double.class) || javatype.equals(Double.class)) {
			return Types.DOUBLE;
		} else if (javatype.equals(short.class) || javatype.equals(Short.class)) {
			return Types.SMALLINT;
		} else if (javatype.equals(byte.class) || javatype.equals(Byte.class)) {
			return Types.TINYINT;
		} else if (javatype.equals(boolean.class) || javatype.equals(Boolean.class)) {
			return Types.BIT;
		} else if (javatype.equals(BigDecimal.class)) {
			return Types.NUMERIC;
		} else if (javatype.equals(Date.class)) {
			return Types.DATE;
		} else if (javatype.equals(Time.class)) {
			return Types.TIME;
		} else if (javatype.equals(Timestamp.class) || java.util.Date.class.isAssignableFrom(javatype)) {
			return Types.TIMESTAMP;
		} else {
			return Types.OTHER;
		}
	}

	/**
	 * nullable picks the wrapper class so that SQL NULL can be held as null. BigDecimal, String
	 * and the date classes have no primitive form and ignore it. Any code not listed falls through
	 * to Object.class.
	 */
	public static Class getJavaType(int sqltype, boolean nullable) {
		switch (sqltype) {
		case Types.BIGINT:
			return nullable ? Long.class : long.class;
		case Types.DECIMAL:
		case Types.NUMERIC:
			return BigDecimal.class;
		case Types.INTEGER:
			return nullable ? Integer.class : int.class;
		case Types.SMALLINT:
			return nullable ? Short.class : short.class;
		case Types.REAL:
			return nullable ? Float.class : float.class;
		case Types.FLOAT:
		case Types.DOUBLE:
			return nullable ? Double.class : double.class;
		case Types.TINYINT:
			return nullable ? Byte.class : byte.class;
		case Types.BIT:
			return nullable ? Boolean.class : boolean.class;
		case Types.CHAR:
		case Types.LONGVARCHAR:
		case Types.VARCHAR:
			return String.class;
		case Types.DATE:
			return Date.class;
		case Types.TIME:
			return Time.class;
		case Types.TIMESTAMP:
			return Timestamp.class;
		}
		return Object.class;
	}

}
