/*
 * Runnable walk through the nga.sql wrappers on a live database, reached by the nga.jdbc.url
 * property, else the NGA_JDBC_URL variable, else a local default. main recreates a book table and
 * a procedure, inserts three books in a batch, restocks with an added condition, calls the
 * procedure through a bean's IN, OUT and INOUT properties, then counts and lists titles. Every
 * step shares one connection and reads what the steps before it wrote, so their order matters.
 */
package nga.sql.example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import nga.sql.Caller;
import nga.sql.Selecter;
import nga.sql.Updater;
import nga.sql.impl.CallerImpl;
import nga.sql.impl.SelecterImpl;
import nga.sql.impl.UpdaterImpl;

/**
 * Uses Selecter, Updater and Caller against the database of
 * -Dnga.jdbc.url, else $NGA_JDBC_URL (see bin/with-mariadb).
 */
public class SqlExample
{
	public static class Book
	{
		private int id;
		private String title;
		private int stock;

		public Book() {}

		Book( int id, String title, int stock )
		{
			this.id = id;
			this.title = title;
			this.stock = stock;
		}

		public int getId() { return id; }
		public void setId( int id ) { this.id = id; }
		public String getTitle() { return title; }
		public void setTitle( String title ) { this.title = title; }
		public int getStock() { return stock; }
		public void setStock( int stock ) { this.stock = stock; }

		@Override
		public String toString() { return id + " " + title + " (" + stock + ")"; }
	}

	/** IN id, OUT title, INOUT stock (the amount taken in, the stock left out) */
	public static class Take
	{
		private int id;
		private String title;
		private Integer stock;

		public int getId() { return id; }
		public void setTitle( String title ) { this.title = title; }
		public Integer getStock() { return stock; }
		public void setStock( Integer stock ) { this.stock = stock; }
	}

	public static void main( String[] args ) throws Exception
	{
		String env = System.getenv( "NGA_JDBC_URL" );
		String url = System.getProperty( "nga.jdbc.url",
				env != null ? env : "jdbc:mariadb://localhost:3306/nga_test?user=nga&password=nga" );
		try( Connection conn = DriverManager.getConnection( url );
				Statement st = conn.createStatement() ) {
			st.execute( "DROP TABLE IF EXISTS nga_book" );
			st.execute( "CREATE TABLE nga_book ( id INT PRIMARY KEY, title VARCHAR(40), stock INT )" );
			st.execute( "CREATE OR REPLACE PROCEDURE nga_take( IN p_id INT, OUT p_title VARCHAR(40), INOUT p_stock INT )"
					+ " BEGIN UPDATE nga_book SET stock = stock - p_stock WHERE id = p_id;"
					+ " SELECT title, stock INTO p_title, p_stock FROM nga_book WHERE id = p_id; END" );

			Updater insert = new UpdaterImpl( conn, "INSERT INTO nga_book VALUES ( @ID@, @TITLE@, @STOCK@ )" );
			// With a batch size of 2 the three books go as one batch of two, then the last one;
			// counts holds one entry per book.
			int[] counts = insert.execute( Arrays.asList( new Book( 1, "Kokoro", 5 ),
					new Book( 2, "Botchan", 3 ), new Book( 3, "Sanshiro", 0 ) ), 2 );
			System.out.println( "inserted: " + Arrays.toString( counts ) );

			// The statement has no WHERE, so and starts one. With {1, 2}, @1@ is 2 and @0@ is 1:
			// only Sanshiro, at 0, is below 1, and it goes to 2.
			Updater restock = new UpdaterImpl( conn, "UPDATE nga_book SET stock = stock + @1@" ).and( "stock < @0@" );
			System.out.println( "restocked: " + restock.execute( new Object[] { 1, 2 } ) );

			Take take = new Take();
			take.id = 1;
			take.stock = 2;
			// As the Take comment maps it, @!TITLE@ is OUT and @#STOCK@ is INOUT; the procedure
			// takes 2 from Kokoro's 5 and writes back its title and the 3 left.
			Caller caller = new CallerImpl( conn, "{call nga_take( @ID@, @!TITLE@, @#STOCK@ )}" );
			caller.execute( take );
			System.out.println( "took 2 of " + take.title + ", left: " + take.stock );

			// @%0@ with "o" matches titles ending in o: Kokoro, now 3, and Sanshiro, now 2, so the
			// count is 2.
			Selecter<Book> select = new SelecterImpl<Book>( conn, Book.class,
					"SELECT id, title, stock FROM nga_book WHERE title LIKE @%0@ ORDER BY id", "o" );
			System.out.println( "titles ending in 'o' (" + select.count() + "):" );
			for( Book b : select.find() ) {
				System.out.println( "  " + b );
			}
		}
	}
}
