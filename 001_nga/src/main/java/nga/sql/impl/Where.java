/*
 * Holds the SQL given to SelecterImpl together with its parameter array. SelecterImpl builds the
 * SQL text, binds the values and logs them through this one object.
 */
package nga.sql.impl;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

class Where extends SQLImplBase {

	private Object[] parameters;

	Where(Connection con, String sql, Object[] params) {
		super(con, sql);
		this.parameters = params;
	}

	protected String getParsedSQL() {
		return getParsedSQL(getTemplate(parameters));
	}

	void setParameter(PreparedStatement ps) throws IllegalAccessException, InvocationTargetException, SQLException {
		setParameter(ps, parameters);
	}

	// フィールド parameters にパラメータ配列を設定する
	void setParameter(Object[] parameterObject) {
		// Replaces the array, so the next query binds the new values.
		parameters = parameterObject;
	}

	void printSQL(String sql) {
		printSQL(sql, parameters);
	}
}
