/*
 * Wraps an SQLException, reusing its message and keeping it as the cause.
 */
package nga.sql;

import java.sql.SQLException;

public class DuplicatedException extends Exception 
{
	private static final long serialVersionUID = 1L;
	
	public DuplicatedException( SQLException e ) 
	{
		super( e.getMessage() );
		initCause( e );
	}
}
