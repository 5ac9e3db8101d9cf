/*
 * Runs a parameterised SELECT and copies each row into objects of resultClass through setter
 * methods. The SQL and its parameters are held in a Where. On the first query the select list, up
 * to the first FROM with whitespace on both sides, is parsed into one setter per column, so column
 * i+1 feeds setter i. find fills a list or one given object, count swaps the select list for
 * COUNT(*), and getResultSet returns the raw result set. Each query clears exceeded, and it is set
 * when rows remain beyond the ones read.
 */
package nga.sql.impl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nga.sql.Selecter;
import nga.util.ConfigurationException;
import nga.util.MethodOperator;

public class SelecterImpl<R> extends SQLImplBase implements Selecter<R> {

	private static final Pattern FROM = Pattern.compile("\\sFROM\\s");

	/**
	 * Built once by createMethodList and reused by every later query without being rebuilt.
	 */
	private List<Method> methodList;

	private Class<? extends R> resultClass;

	private Where where;

	/**
	 * -1 means no timeout is passed to the statement; any value from 0 up is passed.
	 */
	private int queryTimeout = -1;

	/**
	 * Integer.MAX_VALUE means no row limit; any other value caps both the statement and the loop
	 * in find.
	 */
	private int maxRows = Integer.MAX_VALUE;

	private boolean exceeded;

	public SelecterImpl(Connection con, Class<? extends R> resultClass, String sql) {
		this(con, resultClass, sql, (Object[]) null);
	}

	/**
	 * The base class gets an empty SQL string; the real SQL and parameters go into the Where built
	 * here.
	 */
	public SelecterImpl(Connection con, Class<? extends R> resultClass, String sql, Object... parameterObject) {
		super(con, "");

		this.resultClass = resultClass;

		createWhere(sql, parameterObject);
	}

	public void setParameter(Object... parameterObject) {
		where.setParameter(parameterObject);
	}

	public int getQueryTimeout() {
		return queryTimeout;
	}

	public void setQueryTimeout(int queryTimeout) {
		this.queryTimeout = queryTimeout;
	}

	public int getMaxRows() {
		return maxRows;
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	/**
	 * Example: "SELECT T.ID, NAME AS N FROM T" is upper-cased and cut to "SELECT T.ID, NAME AS N",
	 * then split at commas. Each token is reduced to its last whitespace-separated word ("T.ID",
	 * "N") and then to the part after its last dot ("ID"). The result is setters for ID and N, in
	 * that order.
	 */
	private void createMethodList() {
		if (methodList != null) {
			return;
		}

		if (resultClass == null) {
			methodList = Collections.emptyList();

			return;
		}

		// フィールドマップ
		Map<String, Method> fieldMap = MethodOperator.getSetterMethods(resultClass);

		String temp = new String(where.getUserSQL()).toUpperCase();

		// FROM句の位置検索
		int index = indexOfFrom(temp);

		if (index == -1) {
			throw new ConfigurationException(message("m_not_found_from", temp));
		}

		// メソッドリスト
		ArrayList<Method> list = new ArrayList<Method>(fieldMap.size());
		// select句抽出
		temp = temp.substring(0, index);

		// array_....(...)等の括弧の除去
		if (temp.indexOf('(') > -1) {
			// Commas inside function arguments would otherwise split one column into several
			// tokens.
			temp = removeFunc(temp);
		}

		// カンマ分割
		StringTokenizer st = new StringTokenizer(temp, ",");

		while (st.hasMoreTokens()) {
			String s = st.nextToken().trim();

			// 空白指定からフィールド名抽出
			s = s.replaceAll("(?s).*\\s", "");

			// ドット区切りで指定された場合もある
			int dotIndex = s.lastIndexOf('.');

			if (dotIndex > 0) {
				s = s.substring(dotIndex + 1);
			}

			// マップからフィールド取得
			Method field = fieldMap.get(s);

			// Every selected column needs a matching setter. An unmatched name stops the query
			// with a ConfigurationException.
			if (field == null) {
				throw new ConfigurationException(message("m_no_setter_method", resultClass.getName(), s));
			}

			// リスト追加
			list.add(field);
		}

		methodList = list;
	}

	// 前後を空白文字（改行、タブを含む）で区切られた FROM の位置を返す
	private static int indexOfFrom(String s) {
		Matcher m = FROM.matcher(s);
		return m.find() ? m.start() : -1;
	}

	/**
	 * Cuts out each top-level bracketed group, brackets included. For example, "SELECT MAX(A, B)
	 * X" has '(' at 10; skip returns 16, and " X" is appended, giving "SELECT MAX X", which still
	 * ends in the alias.
	 */
	private String removeFunc(String s) {
		StringBuilder sb = new StringBuilder(s.length());

		int start = 0;

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			if (c == '(') {
				sb.append(s.substring(start, i));

				i = skip(s, i + 1);
				start = i;
			}
		}
		sb.append(s.substring(start));

		return new String(sb);
	}

	// 括弧の対応をみて閉じ括弧の次の文字位置を返す
	private int skip(String s, int start) {
		// cnt counts '(' opened after the one at start-1, so the first ')' seen with cnt 0 is its
		// match. If no match is found, the rest of the string is dropped.
		int cnt = 0;

		for (int i = start; i < s.length(); i++) {
			char c = s.charAt(i);

			if (c == '(') {
				cnt++;
			} else if (c == ')') {
				if (cnt > 0) {
					cnt--;
				} else {
					return i + 1;
				}
			}
		}

		return s.length();
	}

	public Selecter<R> add(String s) {
		where.handleAdd(s);

		return this;
	}

	public Selecter<R> and(String s) {
		where.handleAnd(s);

		return this;
	}

	public Selecter<R> or(String s) {
		where.handleOr(s);

		return this;
	}

	private Where createWhere(String sql, Object... params) {
		where = new Where(connection, sql, params);
		where.setDebugMode(isDebugMode());

		return where;
	}

	/**
	 * createMethodList runs first, so its setter checks also apply to count queries.
	 */
	private String getParsedSQL(boolean count) {
		// メソッドリスト作成
		createMethodList();

		// パラメータ設定の前にSQL文作成
		String sql = where.getParsedSQL();

		if (count) {
			// select句はcountで置き換え
			int index = indexOfFrom(sql.toUpperCase());

			// For "SELECT A, B FROM T" the match starts at 11, and index+6 skips " FROM ", giving
			// "SELECT COUNT(*) FROM T".
			return "SELECT COUNT(*) FROM " + sql.substring(index + 6);
		}

		return sql;
	}

	public List<R> find() throws SQLException {
		return find(new ArrayList<R>(100));
	}

	/**
	 * Appends to the given list without clearing it. Each row gets a fresh instance made by the
	 * no-argument constructor.
	 */
	public List<R> find(List<R> list) throws SQLException {
		if (list == null) {
			throw new IllegalArgumentException(message("m_argument_is_null"));
		}

		if (resultClass == null) {
			throw new IllegalArgumentException(message("m_resultclass_is_null"));
		}

		long startTime = start();
		ResultSet rs = null;

		try {
			// SQL発行
			rs = executeQuery(false);

			// Reads at most maxRows rows. The statement was asked for one extra row, so the next
			// rs.next() shows whether the limit cut rows off.
			for (int i = 0, maxRows = getMaxRows(); i < maxRows; i++) {
				if (!rs.next()) {
					break;
				}

				R o = resultClass.newInstance();

				// 取得結果代入
				list.add(createResult(rs, o));
			}

			if (rs.next()) {
				setExceeded(true);
			}

		} catch (InstantiationException e) {
			throw new ConfigurationException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			throw new ConfigurationException(e.getMessage(), e);
		} finally {
			close(rs);
			end(startTime);
		}

		return list;
	}

	/**
	 * Fills only the given object, from the first row. Returns null when there is no row, leaving
	 * the object untouched, and sets exceeded if a second row exists.
	 */
	public R find(R object) throws SQLException {
		if (object == null) {
			throw new IllegalArgumentException(message("m_argument_is_null"));
		}

		if (resultClass == null) {
			throw new IllegalArgumentException(message("m_resultclass_is_null"));
		}

		long startTime = start();
		ResultSet rs = null;

		try {
			// SQL発行
			rs = executeQuery(false);

			// 取得結果代入

			if (!rs.next()) {
				return null;
			}

			createResult(rs, object);

			if (rs.next()) {
				setExceeded(true);
			}

		} finally {
			close(rs);
			end(startTime);
		}

		return object;
	}

	public int count() throws SQLException {
		long startTime = start();
		ResultSet rs = null;

		try {
			// SQL発行
			rs = executeQuery(true);

			// 結果取得
			if (!rs.next()) {
				// 万が一何も返ってこなかった場合
				return 0;
			}

			return rs.getInt(1);
		} finally {
			close(rs);
			end(startTime);
		}
	}

	/**
	 * The finally block does not close the result set; the caller owns it and should release it
	 * through close(ResultSet).
	 */
	public ResultSet getResultSet() throws SQLException {
		long startTime = start();

		try {
			return executeQuery(false);
		} finally {
			end(startTime);
		}
	}

	private ResultSet executeQuery(boolean count) throws SQLException {
		try {
			// exceeded初期化
			setExceeded(false);

			// SQL文字列取得
			// パラメータ設定の前にSQL文作成
			String sql = getParsedSQL(count);

			PreparedStatement ps = prepareStatement(sql);

			if (getQueryTimeout() > -1) {
				ps.setQueryTimeout(getQueryTimeout());
			}

			if (getMaxRows() != Integer.MAX_VALUE) {
				// Requests one row beyond the limit so that exceeded can be detected. With the
				// default MAX_VALUE no limit is set, which also avoids overflowing on the +1.
				ps.setMaxRows(getMaxRows() + 1);
			}

			// パラメータ設定
			if (where != null) {
				where.setParameter(ps);
			}

			// ログ出力
			if (where != null) {
				where.printSQL(sql);
			} else {
				printSQL(sql, null);
			}

			return ps.executeQuery();
		} catch (InvocationTargetException e) {
			throw new ConfigurationException(e.getCause().getMessage(), e.getCause());
		} catch (IllegalAccessException e) {
			throw new ConfigurationException(e.getMessage(), e);
		}
	}

	/**
	 * Errors from closing the result set are ignored so that close() always runs.
	 */
	public void close(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception e) {
		}
		close();
	}

	private R createResult(ResultSet rs, R result) throws SQLException {
		try {
			for (int i = 0; i < methodList.size(); i++) {
				// The column index is i + 1 because JDBC columns are 1-based. The setter's single
				// parameter type decides how the column is read.
				MethodOperator.set(methodList.get(i), result, getResult(rs, methodList.get(i).getParameterTypes()[0], i + 1));
			}
		} catch (InvocationTargetException e) {
			throw new ConfigurationException(e.getCause().getMessage(), e.getCause());
		} catch (IllegalAccessException e) {
			throw new ConfigurationException(e.getMessage(), e);
		}

		return result;
	}

	/**
	 * Primitive targets keep the driver's value for SQL NULL, such as 0 or false. Wrapper targets
	 * check wasNull and return null. char gives (char) 0 for NULL or an empty string, while
	 * Character gives null for both.
	 */
	private Object getResult(ResultSet rs, Class type, int i) throws SQLException {
		if (type.equals(String.class)) {
			return rs.getString(i);
		} else if (type.equals(int.class)) {
			return new Integer(rs.getInt(i));
		} else if (type.equals(BigDecimal.class)) {
			return rs.getBigDecimal(i);
		} else if (type.equals(Timestamp.class)) {
			return rs.getTimestamp(i);
		} else if (type.equals(Date.class)) {
			return rs.getDate(i);
		} else if (type.equals(Time.class)) {
			return rs.getTime(i);
		} else if (type.equals(boolean.class)) {
			return new Boolean(rs.getBoolean(i));
		} else if (type.equals(char.class)) {
			String s = rs.getString(i);

			if (rs.wasNull()) {
				return new Character((char) 0);
			}

			if (s != null && s.length() > 0) {
				return new Character(s.charAt(0));
			}

			return new Character((char) 0);
		} else if (type.equals(long.class)) {
			return new Long(rs.getLong(i));
		} else if (type.equals(short.class)) {
			return new Short(rs.getShort(i));
		} else if (type.equals(float.class)) {
			return new Float(rs.getFloat(i));
		} else if (type.equals(double.class)) {
			return new Double(rs.getDouble(i));
		} else if (type.equals(byte.class)) {
			return new Byte(rs.getByte(i));
		} else if (type.equals(Integer.class)) {
			int tmp = rs.getInt(i);
			return rs.wasNull() ? null : new Integer(tmp);
		} else if (type.equals(Boolean.class)) {
			boolean tmp = rs.getBoolean(i);
			return rs.wasNull() ? null : new Boolean(tmp);
		} else if (type.equals(Long.class)) {
			long tmp = rs.getLong(i);
			return rs.wasNull() ? null : new Long(tmp);
		} else if (type.equals(Short.class)) {
			short tmp = rs.getShort(i);
			return rs.wasNull() ? null : new Short(tmp);
		} else if (type.equals(Float.class)) {
			float tmp = rs.getFloat(i);
			return rs.wasNull() ? null : new Float(tmp);
		} else if (type.equals(Double.class)) {
			double tmp = rs.getDouble(i);
			return rs.wasNull() ? null : new Double(tmp);
		} else if (type.equals(Byte.class)) {
			byte tmp = rs.getByte(i);
			return rs.wasNull() ? null : new Byte(tmp);
		} else if (type.equals(Character.class)) {
			String s = rs.getString(i);

			if (rs.wasNull()) {
				return null;
			}

			return s.length() > 0 ? new Character(s.charAt(0)) : null;
		} else {
			return rs.getObject(i);
		}
	}

	@Override
	public String toString() {
		return where.toString();
	}

	private void setExceeded(boolean exceeded) {
		this.exceeded = exceeded;
	}

	public boolean isExceeded() {
		return exceeded;
	}

	/**
	 * Passes the flag on to the Where, which otherwise keeps the debug mode it had when it was
	 * created.
	 */
	@Override
	public void setDebugMode(boolean debug) {
		super.setDebugMode(debug);

		// where に伝搬
		if (where != null) {
			where.setDebugMode(debug);
		}
	}
}
