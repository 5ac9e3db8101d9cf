/*
 * Declares a query builder for rows of type R: add, and and or extend the SQL and return the
 * builder for chaining, while find, count and getResultSet run it, alongside settings for query
 * timeout, maximum rows and debug mode.
 */
package nga.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public interface Selecter<R>
{
	int getQueryTimeout();
	
	void setQueryTimeout( int secs );
	
	/**
	 * <p>SQL文を追加する.</p>
	 *
	 * @param sql SQL文字列.
	 *
	 * @return Selecter
	 */
	Selecter<R> add( String sql );
	
	Selecter<R> and( String cond );
	
	Selecter<R> or( String cond );
	
	List<R> find() throws SQLException;
	
	List<R> find( List<R> array ) throws SQLException;
	
	R find( R one ) throws SQLException;
	
	int count() throws SQLException;
	
	ResultSet getResultSet() throws SQLException;
	
	void close( ResultSet rs );
	
	boolean isExceeded();
	
	int getMaxRows();
	
	void setMaxRows( int max );
	
	void setDebugMode( boolean mode );
	
	boolean isDebugMode();
}
