/*
 * Integration tests of SelecterImpl, UpdaterImpl and CallerImpl on a real database reached through
 * url(). setUp opens a new connection and rebuilds nga_item with apple 100, banana 150 and cherry
 * 300 before each test, and tearDown closes it, so no test sees another's writes. A @name@ marker
 * reads a bean property and @n@ the nth extra argument. items() reads the table back through
 * SelecterImpl as id:name:price text, which is what the update tests compare.
 */
package nga.sql.impl;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import nga.sql.DuplicatedException;
import nga.sql.Selecter;
import nga.sql.Updater;
import nga.util.ConfigurationException;
import nga.util.Resource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs nga.sql against a real database (see bin/with-mariadb). */
public class SqlImplTest
{
	/**
	 * id is an Integer so a bean can leave it null; toString gives the id:name:price text the
	 * assertions compare.
	 */
	public static class Item
	{
		private Integer id;
		private String name;
		private int price;

		public Item() {}

		Item( Integer id, String name, int price )
		{
			this.id = id;
			this.name = name;
			this.price = price;
		}

		public Integer getId() { return id; }
		public void setId( Integer id ) { this.id = id; }
		public String getName() { return name; }
		public void setName( String name ) { this.name = name; }
		public int getPrice() { return price; }
		public void setPrice( int price ) { this.price = price; }

		@Override
		public String toString() { return id + ":" + name + ":" + price; }
	}

	/** a: IN only, b: OUT only, c: INOUT */
	public static class Proc
	{
		/**
		 * Proc has no getB and no setA, which configurationErrors relies on; call sets a and c and
		 * reads b through the fields.
		 */
		private int a;
		private String b;
		private Integer c;

		public int getA() { return a; }
		public void setB( String b ) { this.b = b; }
		public Integer getC() { return c; }
		public void setC( Integer c ) { this.c = c; }
	}

	public static String url()
	{
		String env = System.getenv( "NGA_JDBC_URL" );
		return System.getProperty( "nga.jdbc.url",
				env != null ? env : "jdbc:mariadb://localhost:3306/nga_test?user=nga&password=nga" );
	}

	private Connection conn;

	@Before
	public void setUp() throws SQLException
	{
		conn = DriverManager.getConnection( url() );
		sql( "DROP TABLE IF EXISTS nga_item",
				"CREATE TABLE nga_item ( id INT PRIMARY KEY, name VARCHAR(20), price INT )",
				"INSERT INTO nga_item VALUES ( 1, 'apple', 100 ), ( 2, 'banana', 150 ), ( 3, 'cherry', 300 )" );
	}

	@After
	public void tearDown() throws SQLException
	{
		conn.close();
	}

	private void sql( String... list ) throws SQLException
	{
		try( Statement st = conn.createStatement() ) {
			for( String s : list ) {
				st.execute( s );
			}
		}
	}

	private String items() throws SQLException
	{
		return new SelecterImpl<Item>( conn, Item.class,
				"SELECT id, name, price FROM nga_item ORDER BY id" ).find().toString();
	}

	private static String message( String key, Object... args )
	{
		// Builds expected messages from the nga.sql.impl.SQLImplMessage bundle with the same key
		// and arguments, so the assertions don't hard-code the wording.
		return Resource.getMessage( "nga.sql.impl.SQLImplMessage", key, args );
	}

	@Test
	public void select() throws SQLException
	{
		// columns and @name@ match the bean's setters / getters whatever their case
		assertEquals( "[2:banana:150]", new SelecterImpl<Item>( conn, Item.class,
				"SELECT ID, Name, PRICE FROM nga_item WHERE name = @name@", new Item( null, "banana", 0 ) )
				.find().toString() );
		// a statement over several lines
		Selecter<Item> lines = new SelecterImpl<Item>( conn, Item.class,
				"SELECT\n\tid, name,\n\tprice\nFROM\tnga_item\nWHERE price > @0@", 120 );
		// 120 is the first extra argument, so @0@ takes it; banana and cherry are above 120.
		assertEquals( "[2:banana:150, 3:cherry:300]", lines.find().toString() );
		assertEquals( 2, lines.count() );
	}

	@Test
	public void arrayParametersAndLike() throws SQLException
	{
		// @0%@ with "b" matches names starting with b and @%1@ with "rry" names ending with it,
		// giving banana and cherry.
		assertEquals( "[2:banana:150, 3:cherry:300]", new SelecterImpl<Item>( conn, Item.class,
				"SELECT id, name, price FROM nga_item WHERE name LIKE @0%@ OR name LIKE @%1@ ORDER BY id",
				"b", "rry" ).find().toString() );
	}

	@Test
	public void andOrAddWhereAndOr() throws SQLException
	{
		// The SQL has no WHERE, so the first and starts one; "(" joins with AND, the or right
		// after it adds no OR, and add appends ")" as is, as the next line shows.
		Selecter<Item> s = new SelecterImpl<Item>( conn, Item.class,
				"SELECT id, name, price FROM nga_item", 100, "cherry" )
				.and( "price > @0@" ).and( "(" ).or( "name = @1@" ).or( "price < 200" ).add( ")" );
		assertEquals( "SELECT id, name, price FROM nga_item WHERE price > @0@ AND ( name = @1@ OR price < 200 )",
				s.toString() );
		// Trace of price > 100 AND (name = cherry OR price < 200): apple fails at 100, banana
		// passes at 150, cherry passes by name.
		assertEquals( "[2:banana:150, 3:cherry:300]", s.find().toString() );
		// a condition added after a run, with a parameter of its own
		Selecter<Item> more = new SelecterImpl<Item>( conn, Item.class,
				"SELECT id, name, price FROM nga_item WHERE price > @0@", 120, "cherry" );
		assertEquals( 2, more.find().size() );
		// A condition can be added after a run; @1@ takes "cherry", which the first run left
		// unused, leaving only banana.
		assertEquals( "[2:banana:150]", more.and( "name <> @1@" ).find().toString() );
	}

	@Test
	public void andAfterWhereInSql() throws Exception
	{
		Selecter<Item> s = new SelecterImpl<Item>( conn, Item.class,
				"SELECT id, name, price FROM nga_item WHERE price > @0@", 120 ).and( "price < 200" );
		// Where the SQL already has a WHERE, and appends AND instead of a second WHERE.
		assertEquals( "SELECT id, name, price FROM nga_item WHERE price > @0@ AND price < 200", s.toString() );
		assertEquals( "[2:banana:150]", s.find().toString() );

		Updater u = new UpdaterImpl( conn, "UPDATE nga_item SET price = 0 WHERE price > @0@" ).and( "name <> @1@" );
		assertEquals( "UPDATE nga_item SET price = 0 WHERE price > @0@ AND name <> @1@", u.toString() );
		// Positional arguments come from the Object array: over 120 and not cherry leaves only
		// banana, which is set to 0.
		assertEquals( 1, u.execute( new Object[] { 120, "cherry" } ) );
		assertEquals( "[1:apple:100, 2:banana:0, 3:cherry:300]", items() );
	}

	@Test
	public void countAndMaxRows() throws SQLException
	{
		Selecter<Item> s = new SelecterImpl<Item>( conn, Item.class, "SELECT id, name, price FROM nga_item" );
		assertEquals( 3, s.count() );
		// With a limit of 2 on 3 rows find stops at 2 and isExceeded is true; a limit of exactly 3
		// returns all rows without being exceeded.
		s.setMaxRows( 2 );
		assertEquals( 2, s.find().size() );
		assertTrue( s.isExceeded() );
		s.setMaxRows( 3 );
		assertEquals( 3, s.find().size() );
		assertFalse( s.isExceeded() );
	}

	@Test
	public void findOne() throws SQLException
	{
		Item one = new Item( 3, null, 0 );
		// find(bean) fills the given bean and returns it; id keeps the 3 set beforehand since it
		// isn't selected. No row gives null.
		assertSame( one, new SelecterImpl<Item>( conn, Item.class,
				"SELECT name, price FROM nga_item WHERE id = @0@", 3 ).find( one ) );
		assertEquals( "3:cherry:300", one.toString() );
		assertNull( new SelecterImpl<Item>( conn, Item.class,
				"SELECT name FROM nga_item WHERE id = 9" ).find( new Item() ) );
	}

	@Test
	public void update() throws Exception
	{
		Item kiwi = new Item( 4, null, 80 );
		// name is null, so the row gets NULL and reads back as "null".
		assertEquals( 1, new UpdaterImpl( conn,
				"INSERT INTO nga_item ( id, name, price ) VALUES ( @ID@, @NAME@, @PRICE@ )" ).execute( kiwi ) );
		assertTrue( items().endsWith( "4:null:80]" ) );
		kiwi.setName( "kiwi" );
		assertEquals( 1, new UpdaterImpl( conn, "UPDATE nga_item SET name = @NAME@" ).and( "id = @ID@" )
				.execute( kiwi ) );
		assertEquals( 1, new UpdaterImpl( conn, "DELETE FROM nga_item WHERE id = @ID@" )
				.execute( new Item( 1, null, 0 ) ) );
		assertEquals( "[2:banana:150, 3:cherry:300, 4:kiwi:80]", items() );
	}

	@Test
	public void batch() throws Exception
	{
		// Counts come back one per bean in order, and id 9 matches no row, so it gives 0. With a
		// batch size of 2 the first two go together, then the rest.
		Updater u = new UpdaterImpl( conn, "UPDATE nga_item SET name = @NAME@ WHERE id = @ID@" );
		// one by one
		assertArrayEquals( new int[] { 1, 0, 1 }, u.execute(
				Arrays.asList( new Item( 1, "a", 0 ), new Item( 9, "x", 0 ), new Item( 3, "c", 0 ) ) ) );
		// a full batch of 2, then the rest
		assertArrayEquals( new int[] { 0, 1, 1 }, u.execute(
				Arrays.asList( new Item( 8, "y", 0 ), new Item( 2, "b", 0 ), new Item( 3, "cc", 0 ) ), 2 ) );
		assertEquals( "[1:a:100, 2:b:150, 3:cc:300]", items() );
	}

	@Test
	public void duplicate() throws Exception
	{
		Updater u = new UpdaterImpl( conn, "INSERT INTO nga_item ( id, name ) VALUES ( @ID@, @NAME@ )" );
		// A primary-key clash, alone or in a batch where id 2 already exists, must surface as
		// DuplicatedException.
		assertThrows( DuplicatedException.class, () -> u.execute( new Item( 1, "again", 0 ) ) );
		assertThrows( DuplicatedException.class,
				() -> u.execute( Arrays.asList( new Item( 5, "e", 0 ), new Item( 2, "again", 0 ) ), 2 ) );
	}

	@Test
	public void call() throws Exception
	{
		// Trace: a = 2 and c = 40 go in, and b = "a=2" and c = 42 come out into the bean through
		// setB and setC.
		sql( "CREATE OR REPLACE PROCEDURE nga_proc( IN a INT, OUT b VARCHAR(20), INOUT c INT )"
				+ " BEGIN SET b = CONCAT( 'a=', a ); SET c = c + a; END" );
		Proc p = new Proc();
		p.a = 2;
		p.c = 40;
		new CallerImpl( conn, "{call nga_proc( @A@, @!B@, @#C@ )}" ).execute( p );
		assertEquals( "a=2", p.b );
		assertEquals( Integer.valueOf( 42 ), p.c );
	}

	@Test
	public void configurationErrors()
	{
		ConfigurationException e = assertThrows( ConfigurationException.class, () ->
				new UpdaterImpl( conn, "DELETE FROM nga_item WHERE name = @b@" ).execute( new Proc() ) );
		// @b@ asks for a property B and Proc has no getB; the name in the message is upper-cased.
		assertEquals( message( "m_no_getter_method", Proc.class.getName(), "B" ), e.getMessage() );

		e = assertThrows( ConfigurationException.class, () ->
				new SelecterImpl<Proc>( conn, Proc.class, "SELECT a FROM nga_item" ).find() );
		// The selected column a has no setA to receive it.
		assertEquals( message( "m_no_setter_method", Proc.class.getName(), "A" ), e.getMessage() );

		e = assertThrows( ConfigurationException.class, () ->
				new SelecterImpl<Proc>( conn, Proc.class, "SELECT 1 AS c" ).find() );
		// Proc does have setC, so this error comes from the missing FROM; the message quotes the
		// SQL upper-cased.
		assertEquals( message( "m_not_found_from", "SELECT 1 AS C" ), e.getMessage() );
	}
}
