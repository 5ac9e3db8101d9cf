/*
 * Declares a statement runner with a debug switch and execute forms taking no parameters, one
 * object, or a list.
 */
package nga.sql;

import java.sql.SQLException;
import java.util.List;

public interface Caller
{
	boolean isDebugMode();

	void setDebugMode( boolean mode );

	int execute()
			throws DuplicatedException, SQLException;
	
	int execute( Object parameters )
			throws DuplicatedException, SQLException;
	
	int[] execute( List parameters )
			throws DuplicatedException, SQLException;
}
