/*
 * Declares a chainable update builder whose execute forms take no parameters, one object or a
 * list, the list forms returning an int array.
 */
package nga.sql;

import java.sql.SQLException;
import java.util.List;

public interface Updater
{
	boolean isDebugMode();
	
	void setDebugMode( boolean mode );
	
	Updater add( String sql );
	
	Updater and( String cond );
	
	Updater or( String cond );
	
	int execute() throws DuplicatedException, SQLException;
	
	int execute( Object o ) throws DuplicatedException, SQLException;
	
	int[] execute( List list ) throws DuplicatedException, SQLException;
	
	int[] execute( List list, int rows ) throws DuplicatedException, SQLException;
}
