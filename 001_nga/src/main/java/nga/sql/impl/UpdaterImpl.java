/*
 * Executes update statements for a single parameter object or for a list of them, either as JDBC
 * batches or one call per item. The SQL text is parsed once per call from the class of the first
 * or only parameter. SQLState 23000 becomes DuplicatedException, and reflection and other failures
 * become ConfigurationException. The public execute methods call close() in a finally block.
 */
package nga.sql.impl;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import nga.sql.DuplicatedException;
import nga.sql.Updater;
import nga.util.ConfigurationException;

public class UpdaterImpl extends SQLImplBase implements Updater {

	public UpdaterImpl(Connection con, String sql) {
		super(con, sql);
	}

	public Updater add(String s) {
		return (Updater) super.handleAdd(s);
	}

	public Updater and(String s) {
		return (Updater) super.handleAnd(s);
	}

	public Updater or(String s) {
		return (Updater) super.handleOr(s);
	}

	public int[] execute(List params) throws DuplicatedException, SQLException {
		return execute(params, 0);
	}

	/**
	 * Executes in batches of batchSize when the driver supports batch updates
	 * and batchSize is greater than 1; otherwise executes each parameter one
	 * by one.
	 */
	public int[] execute(List params, int batchSize) throws DuplicatedException, SQLException {
		// batchSize 0 or 1 always takes the one-by-one path. close() runs whichever path is taken,
		// even when it throws.
		try {
			// ドライバがバッチ処理に対応しているか確認
			if (connection.getMetaData().supportsBatchUpdates() && batchSize > 1)
				return executeInBatches(params, batchSize);
			else
				return executeOneByOne(params);
		} finally {
			close();
		}
	}

	/**
	 * Each batch's counts are copied to the positions of its parameters. With 5 items and
	 * batchSize 2, batches end at i=1 and i=3 and fill rc[0..1] and rc[2..3]; the leftover item
	 * runs after the loop and fills rc[4].
	 */
	private int[] executeInBatches(List params, int batchSize) throws DuplicatedException, SQLException {
		long startTime = start();
		Class c = null;

		// Every item shares SQL parsed from the first element's class. An empty list parses with a
		// null class.
		if (params.size() > 0) {
			c = params.get(0).getClass();
		}

		// 更新件数配列
		int[] rc = new int[params.size()];
		// パラメータ設定の前にSQL文作成
		String sql = getParsedSQL(c);

		try {
			PreparedStatement ps = prepareStatement(sql);

			for (int i = 0; i < params.size(); i++) {
				// パラメータセット
				setParameter(ps, params.get(i));
				// ログ出力
				printSQL(sql, params.get(i));
				ps.addBatch();

				// batchSize毎にSQL発行
				if (0 == ((i + 1) % batchSize)) {
					int r[] = ps.executeBatch();

					// 結果配列からコピー
					System.arraycopy(r, 0, rc, i + 1 - r.length, r.length);
				}
			}

			// 残りのreusltsetを取得
			int rest = params.size() % batchSize;

			if (rest > 0) {
				int r[] = ps.executeBatch();

				// 結果配列からコピー
				System.arraycopy(r, 0, rc, rc.length - r.length, r.length);
			}

			return rc;
		} catch (InvocationTargetException e) {
			throw new ConfigurationException(e.getCause().getMessage(), e.getCause());
		} catch (SQLException e) {
			// SQLState class 23 means an integrity constraint violation in the SQL standard. 23000
			// maps to DuplicatedException, and other SQL errors are rethrown as they are.
			if ("23000".equals(e.getSQLState())) {
				throw new DuplicatedException(e);
			} else {
				throw e;
			}
		} catch (Exception e) {
			throw new ConfigurationException(e.getMessage(), e);
		} finally {
			end(startTime);
		}
	}

	/**
	 * Uses the private execute for each item, which does not close, so the single close happens in
	 * execute(List, int).
	 */
	private int[] executeOneByOne(List params) throws DuplicatedException, SQLException {
		long startTime = start();

		// Parameterがnullの場合有り得る
		Class c = null;

		if (params.size() > 0) {
			c = params.get(0).getClass();
		}

		String sql = getParsedSQL(c);

		try {
			int[] rc = new int[params.size()];

			for (int i = 0; i < rc.length; i++) {
				rc[i] = execute(params.get(i), sql);
			}

			return rc;
		} finally {
			end(startTime);
		}
	}

	public int execute() throws DuplicatedException, SQLException {
		return execute((Object) null);
	}

	public int execute(Object params) throws DuplicatedException, SQLException {
		long startTime = start();

		// Parameterがnullの場合有り得る
		Class c = null;

		if (params != null) {
			c = params.getClass();
		}

		// パラメータ設定の前にSQL文作成
		String sql = getParsedSQL(c);

		try {
			return execute(params, sql);
		} finally {
			end(startTime);
			close();
		}
	}

	private int execute(Object params, String sql) throws DuplicatedException, SQLException {
		try {
			PreparedStatement ps = prepareStatement(sql);

			// A null parameter object runs the statement with nothing bound.
			if (params != null) {
				setParameter(ps, params);
			}

			// ログ出力
			printSQL(sql, params);

			return executeUpdate(ps, params);
		} catch (InvocationTargetException e) {
			throw new ConfigurationException(e.getCause().getMessage(), e.getCause());
		} catch (SQLException e) {
			if ("23000".equals(e.getSQLState())) {
				throw new DuplicatedException(e);
			} else {
				throw e;
			}
		} catch (Exception e) {
			throw new ConfigurationException(e.getMessage(), e);
		}
	}

	/**
	 * This method is protected, so a subclass can change how the prepared statement is executed.
	 */
	protected int executeUpdate(PreparedStatement ps, Object params) throws SQLException, IllegalAccessException,
			InvocationTargetException {
		return ps.executeUpdate();
	}
}
