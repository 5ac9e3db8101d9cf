/*
 * Runs stored procedure calls on top of UpdaterImpl: statements come from prepareCall, and after
 * each update the OUT and INOUT values are copied back into the parameter object.
 */
package nga.sql.impl;

import java.lang.reflect.InvocationTargetException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import nga.sql.Caller;

public class CallerImpl extends UpdaterImpl implements Caller
{
	public CallerImpl( Connection conn, String sql )
	{
		super( conn, sql );
	}
	
	@Override
	protected PreparedStatement prepareStatement( Connection conn, String sql ) throws SQLException
	{
		return conn.prepareCall( sql );
	}
	
	@Override
	protected int executeUpdate( PreparedStatement ps, Object params )
				throws SQLException, IllegalAccessException, InvocationTargetException
	{
		int rc = super.executeUpdate( ps, params );
		// The cast holds because prepareStatement is overridden to use prepareCall, and OUT values
		// are read only after execution.
		getResult( (CallableStatement)ps, params );
		return rc;
	}
}
