/*
 * Builds an SQL text in which @name@ markers mark parameters, binds them from a value object or
 * array, and copies OUT values back after a call. Text grows through handleAdd, handleAnd and
 * handleOr, which track the last FROM and WHERE to decide whether a WHERE keyword must be
 * inserted. getParsedSQL turns each marker into ? and builds a parameter list from the template
 * class in the same order, so list position i is JDBC index i+1 in setParameter, getResult and
 * printSQL. One PreparedStatement is cached and reused until close, which also runs whenever the
 * parameter list is rebuilt.
 */
package nga.sql.impl;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import nga.util.ConfigurationException;
import nga.util.MethodOperator;
import nga.util.Resource;

class SQLImplBase 
{
	private static final String FIELD_SEPARATOR = "@";
	private static final char OUT = '!'; // setter only
	private static final char INOUT = '#'; // setter and getter

	/**
	 * One entry per marker, in marker order; prefix and suffix add a % wildcard before or after
	 * the bound value, and a setter marks an OUT or INOUT position.
	 */
	private class Parameter 
	{
		private boolean prefix;
		private boolean suffix;
		private int index = -1; // 配列の添え字
		private Method getterMethod;
		private Method setterMethod;
		
		private boolean isGettable() 
		{
			// Only gettable parameters are bound; OUT-only ones are registered but receive no
			// input value.
			return ( getterMethod != null || index > -1 );
		}
	}

	private PreparedStatement statement;
	private boolean debugMode;
	/**
	 * Offsets into sql of the last FROM and WHERE seen, or -1 when none has appeared.
	 */
	private int fromIndex = -1;
	private int whereIndex = -1;
	/**
	 * Cached result of getParsedSQL; handleAdd clears it so the next call reparses.
	 */
	private String parsedSQL;
	/**
	 * Class the parameter list was built for; handleAdd sets it to null so the list and the cached
	 * statement are rebuilt.
	 */
	private Class template;	
	private List<Parameter> parameterList;
	private StringBuilder sql;
	protected Connection connection;
	
	public SQLImplBase( Connection conn, String ssql )
	{
		if( conn == null ) {
			throw new IllegalArgumentException( message( "m_connection_is_null" ) );
		}
		sql = new StringBuilder();
		append( ssql );
		connection = conn;
	}

	protected String message( String key, Object ... args )
	{
		return Resource.getMessage(
				getClass().getPackage().getName() + '.' + "SQLImplMessage",
				key,
				args );
	}

	/**
	 * Scans the upper-cased text for marker pairs: e.g. NAME LIKE @%name%@ AND ID = @#id@ gives a
	 * NAME entry with prefix and suffix set, and an ID entry with both a getter and a setter.
	 */
	private void createParameterList( Class template ) 
	{
		// テンプレートが前回と同じ場合は処理しない
		if( this.template != null && this.template.equals( template ) ) {
			return;
		}

		// ＳＱＬ準備情報初期化
		close();
		this.template = template;

		// テンプレートなしの場合
		if( template == null ) {
			// Without a template no parameter is bound or read back.
			parameterList = Collections.emptyList();
			return;
		}

		Map<String, Method> setterMethods = null;
		Map<String, Method> getterMethods = null;
		// Array templates have no getters, so their markers must be numeric indexes.
		if( ! template.isArray() ) {
			getterMethods = MethodOperator.getGetterMethods( template );
		}
		
		ArrayList<Parameter> list = new ArrayList<Parameter>(
		                     getterMethods != null ? getterMethods.size() : 10 ); 
		
		StringTokenizer st = new StringTokenizer( new String( sql ).toUpperCase(), FIELD_SEPARATOR );
		while( st.hasMoreTokens() ) {
			st.nextToken();
			// Reached when text follows the last marker or an @ has no partner; that trailing
			// token is not a parameter.
			if( ! st.hasMoreTokens() ) {
				// lose '@' second time
				break;
			}
			Parameter p = new Parameter();
			String fieldName = st.nextToken();
			if( fieldName.length() == 0 ) {
				throw new ConfigurationException( message( "m_invalid_parameter_1" ) );
			}
			char c = fieldName.charAt( 0 );
			if( c == '%' || c == OUT || c == INOUT ) {
				if( fieldName.length() == 1 ) {
					throw new ConfigurationException(
							message( "m_invalid_parameter_2", Character.toString( c ) ) );
				}
				fieldName = fieldName.substring( 1 );
				if( c == '%' ) {
					p.prefix = true;
				} else {
					// Setters are looked up only once an OUT or INOUT marker appears.
					if( setterMethods == null ) {
						setterMethods = MethodOperator.getSetterMethods( template );
					}
				}
			}
			if( fieldName.charAt( fieldName.length() -1 ) == '%' ) {
				p.suffix = true;
				fieldName = fieldName.substring( 0, fieldName.length() -1 );
			}
			if( ( c == OUT || c == INOUT ) && setterMethods != null ) {
				p.setterMethod = setterMethods.get( fieldName );
			}
			
			if( c != OUT ) { // OUTパラメータの場合、パラメータを設定しない 
				if( getterMethods != null ) {
					p.getterMethod = getterMethods.get( fieldName );
				}
				parseFieldName( p, fieldName );
			}
			list.add( p );
		}

		parameterList = list;
	}

	private void parseFieldName( Parameter p, String fieldName ) 
	{
		if( p.getterMethod != null ) {
			return;
		}
		// 配列チェック
		try {
			p.index = Integer.parseInt( fieldName );
		} catch( NumberFormatException e ) {
			String tname = template.getName();
			throw new ConfigurationException(
					message( "m_no_getter_method", tname, fieldName ) );
		}
	}

	/**
	 * Binds one value by its declared type; null becomes setNull with the SQL type of type, or of
	 * String when type is null, and unlisted types fall back to setObject.
	 */
	private void setParameter(
			PreparedStatement stmt,
			int index,
			Class type,
			Object value ) throws SQLException 
	{
		if( value == null ) {
			if( type != null ) {
				stmt.setNull( index, SQLTypes.getSQLType( type ) );
			} else {
				stmt.setNull( index, SQLTypes.getSQLType( String.class ) );
			}
		} else if( type.equals( String.class ) ) {
			stmt.setString( index, (String)value );
		} else if( type.equals( int.class ) || type.equals( Integer.class ) ) {
			stmt.setInt( index, ((Integer)value).intValue() );
		} else if( type.equals( BigDecimal.class ) ) {
			stmt.setBigDecimal( index, (BigDecimal)value );
		} else if( type.equals( Timestamp.class ) ) {
			stmt.setTimestamp( index, (Timestamp)value );
		} else if( type.equals( Date.class ) ) {
			stmt.setDate( index, (Date)value );
		} else if( type.equals( Time.class ) ) {
			stmt.setTime( index, (Time)value );
		} else if( type.equals( boolean.class ) || type.equals( Boolean.class ) ) {
			stmt.setBoolean( index, ((Boolean)value).booleanValue() );
		} else if( type.equals( char.class ) || type.equals( Character.class ) ) {
			stmt.setString( index, String.valueOf( ((Character)value).charValue() ) );
		} else if( type.equals( long.class ) || type.equals( Long.class ) ) {
			stmt.setLong( index, ((Long)value).longValue() );
		} else if( type.equals( short.class )|| type.equals( Short.class ) ) {
			stmt.setShort( index, ((Short)value).shortValue() );
		} else if( type.equals( float.class ) || type.equals( Float.class ) ) {
			stmt.setFloat( index, ((Float)value).floatValue() );
		}  else if( type.equals( double.class ) || type.equals( Double.class )) {
			stmt.setDouble( index, ((Double)value).doubleValue() );
		} else if( type.equals( byte.class ) || type.equals( Byte.class ) ) {
			stmt.setByte( index, ((Byte)value).byteValue() );
		} else {
			stmt.setObject( index, value );
		}
	}

	/**
	 * Returns the last non-whitespace character, or '\0' when the text is empty or blank; and/or
	 * use it to omit the connective right after an opening parenthesis.
	 */
	private char getLastChar( StringBuilder sql ) 
	{
		for( int i=sql.length()-1 ; i >= 0; i-- ) {
			char c = sql.charAt( i );
			if( ! Character.isWhitespace( c ) ) {
				return c;
			}
		}
		return '\0';
	}

	/**
	 * Positions are offset by the current length so they index the whole buffer; matching is a
	 * case-insensitive substring search, and earlier positions stay when str contains neither
	 * word.
	 */
	private void append( String str )
	{
		String s = str.toUpperCase();

		int fi = s.lastIndexOf( "FROM" );
		if( fi != -1 ) {
			fromIndex = sql.length() + fi;
		}
		int wi = s.lastIndexOf( "WHERE" );
		if( wi != -1 ) {
			whereIndex = sql.length() + wi;
		}
		sql.append( str );
	}

	/**
	 * Returns false when a WHERE sits at or after the last FROM, so the caller adds AND or OR.
	 * Otherwise inserts WHERE unless s already starts with it: FROM T plus A=1 becomes FROM T
	 * WHERE A=1, and a later FROM, as in a subquery, calls for a new WHERE.
	 */
	private boolean addWhere( String s ) 
	{
		if( whereIndex != -1 && whereIndex >= fromIndex ) {
			return false;
		}

		String t = s.trim();
		if( ! ( t.length() >= 5 && t.substring( 0, 5 ).equalsIgnoreCase( "WHERE" ) ) ) {
			// not WHERE
			handleAdd( "WHERE" );
		}
		handleAdd( s );
		return true;
	}

	protected StringBuilder getUserSQL()
	{
		return sql;
	}

	protected String getParsedSQL( Class template ) 
	{		
		if( parsedSQL == null ) {
			
			createParameterList( template );
			
			StringBuilder sb = new StringBuilder( sql.length() );
			StringTokenizer st = new StringTokenizer( new String( sql ), FIELD_SEPARATOR );
			while( st.hasMoreTokens() ) {
				// 前
				sb.append( st.nextToken() );
				if( st.hasMoreTokens() ) {
					// パラメータ
					sb.append( '?' );
					st.nextToken();
				}
			}
			// 保持
			parsedSQL = new String( sb );
		}
		
		return parsedSQL;
	}

	protected void debug( String message )
	{
		if( isDebugMode() ) {
			System.out.println( message );
		}
	}

	/**
	 * Returns the cached statement with its parameters cleared, ignoring sql, until close drops
	 * it.
	 */
	protected PreparedStatement prepareStatement( String sql ) throws SQLException 
	{
		if( statement != null ) {
			statement.clearParameters();
			return statement;
		}
		
		statement = prepareStatement( connection, sql );
		return statement;
	}

	protected PreparedStatement prepareStatement( Connection conn, String sql ) throws SQLException
	{
		return conn.prepareStatement( sql );
	}

	/**
	 * Prints the prefix without a newline so the next debug line continues it, and returns the
	 * start time in milliseconds for end.
	 */
	protected long start() 
	{
		if( isDebugMode() ) {
			System.out.print( "**** START SQL EXEC: " );
		}
		return System.currentTimeMillis();
	}

	protected void end( long startTime ) 
	{
		if( isDebugMode() ) {
			// e.g. a start at 1000 and an end at 1025 prints **** ENDED SQL EXEC: 25(ms).
			debug( "**** ENDED SQL EXEC: " + (System.currentTimeMillis() - startTime ) + "(ms)" );
		}
	}

	protected void setParameter( PreparedStatement ps, Object parameters )
			throws IllegalAccessException, InvocationTargetException, SQLException 
	{
		for( int i=0; i < parameterList.size(); i++ ) {
			Parameter p = parameterList.get( i );
			
			if( p.setterMethod != null ) {
				Class type = p.setterMethod.getParameterTypes()[0];
				// The cast requires a statement from prepareCall, as CallerImpl provides; an INOUT
				// parameter is both registered here and bound below.
				registerOutParameter( (CallableStatement)ps, i+1, type );
			}
			if( p.isGettable() ) {
				Object o = getObject( p, parameters );
				Class type = null;
				if( p.getterMethod != null ) {
					type = p.getterMethod.getReturnType();
				} else {
					// Index parameters have no declared type, so the runtime class is used, or
					// Object for null.
					type = o != null ? o.getClass() : Object.class;
				}
				// e.g. value abc with both flags binds %abc%.
				if( p.prefix && p.suffix ) {
					o = "%" + o + "%";
				} else if( p.prefix ) {
					o = "%" + o;
				} else if( p.suffix ) {
					o = o + "%";
				}
				setParameter( ps, i+1, type, o );
			}
		}
	}

	/**
	 * Copies each OUT or INOUT value into obj through its setter, reading it by the setter's
	 * parameter type; it must run after execution.
	 */
	protected void getResult( CallableStatement ps, Object obj )
			throws IllegalAccessException, InvocationTargetException, SQLException
	{
		for( int i=0; i < parameterList.size(); i++ ) {
			Parameter p = parameterList.get( i );
			if( p.setterMethod != null ) {
				Object o = getResult( ps, p.setterMethod.getParameterTypes()[0], i+1 );
				MethodOperator.set( p.setterMethod, obj, o );
			}
		}
	}

	/**
	 * Primitive types get the JDBC default, 0, false or '\0', for SQL NULL, while wrapper types
	 * check wasNull and return null; e.g. a NULL INTEGER becomes 0 for int but null for Integer.
	 * Unlisted types use getObject.
	 */
	private Object getResult( CallableStatement cs, Class type, int index )
		throws SQLException 
	{
		if( type.equals( String.class ) ) {
			return cs.getString( index );
		} else if( type.equals( int.class ) ) {
			return new Integer( cs.getInt( index ) );
		} else if( type.equals( BigDecimal.class ) ) {
			return cs.getBigDecimal( index );
		} else if( type.equals( Timestamp.class ) ) {
			return cs.getTimestamp( index );
		} else if( type.equals( Date.class ) ) {
			return cs.getDate( index );
		} else if( type.equals( Time.class ) ) {
			return cs.getTime( index );
		} else if( type.equals( boolean.class ) ) {
			return new Boolean( cs.getBoolean( index ) );
		} else if( type.equals( char.class ) ) {
			String s = cs.getString( index );
			if( cs.wasNull() ) {
				return new Character( '\0' ); // no getChar
			}
			if( s != null && s.length() > 0 ) { 
				return new Character( s.charAt( 0 ) );
			}
			return new Character( '\0' );
		} else if( type.equals( long.class ) ) {
			return new Long( cs.getLong( index ) );
		} else if( type.equals( short.class ) ) {
			return new Short( cs.getShort( index ) );
		} else if( type.equals( float.class ) ) {
			return new Float( cs.getFloat( index ) );
		} else if( type.equals( double.class ) ) {
			return new Double( cs.getDouble( index ) );
		} else if( type.equals( byte.class ) ) {
			return new Byte( cs.getByte( index ) );
		} else if( type.equals( Integer.class ) ) {
			int i = cs.getInt( index );
			if( cs.wasNull() ) {
				return null;
			}
			return new Integer( i );
		} else if( type.equals( Boolean.class ) ) {
			boolean b = cs.getBoolean( index );
			if( cs.wasNull() ) {
				return null;
			}
			return new Boolean( b );
		} else if( type.equals( Long.class ) ) {
			long l = cs.getLong( index );
			if( cs.wasNull() ) {
				return null;
			}
			return new Long( l );
		} else if( type.equals( Short.class ) ) {
			short s = cs.getShort( index );
			if( cs.wasNull() ) {
				return null;
			}
			return new Short( s );
		} else if( type.equals( Float.class ) ) {
			float f = cs.getFloat( index );
			if( cs.wasNull() ) {
				return null;
			}
			return new Float( f );
		} else if( type.equals( Double.class ) ) {
			double d = cs.getDouble( index );
			if( cs.wasNull() ) {
				return null;
			}
			return new Double( d );
		} else if( type.equals( Byte.class ) ) {
			byte b = cs.getByte( index );
			if( cs.wasNull() ) {
				return null;
			}
			return new Byte( b );
		} else if( type.equals( Character.class ) ) {
			String s = cs.getString( index );
			if( cs.wasNull() ) {
				return null; // no getChar
			}
			if( s.length() > 0 ) {
				return new Character( s.charAt(0) );
			}
			return null;
		}

		return cs.getObject( index );
	}

	private void registerOutParameter( CallableStatement ps, int i, Class type ) throws SQLException
	{
		ps.registerOutParameter( i, SQLTypes.getSQLType( type ) );
	}

	private Object getObject( Parameter p, Object parameters )
			throws IllegalAccessException, InvocationTargetException 
	{
		// Index parameters take that element of the parameters array.
		if( p.index > -1 ) {
			return Array.get( parameters, p.index );
		}
		
		if( parameters != null && parameters.getClass().isArray() ) {
			// 配列のデフォルトの第1要素
			parameters = Array.get( parameters, 0 );
		}
		
		return MethodOperator.get( p.getterMethod, parameters );
	}

	protected void close() 
	{
		try {
			if( statement != null ) {
				statement.close();
				statement = null;
			}
		} catch( Exception e ) {
			// ignore
		}
	}

	/**
	 * Replaces each ? with the quoted value of its parameter, wildcards included, and keeps ? for
	 * OUT-only ones; e.g. ID = ? with 5 prints ID = '5';. Exceptions are swallowed so debug output
	 * cannot interrupt execution.
	 */
	protected void printSQL( String sql, Object params )
	{
		if( ! isDebugMode() ){
			return;
		}
		
		try {
			StringBuilder sb = new StringBuilder( sql.length() + 100 );
			
			if( params == null ) {
				sb.append( sql );
			} else {
				StringTokenizer st = new StringTokenizer( sql, "?" );
				int i = 0;
				while( st.hasMoreTokens() ) {
					sb.append( st.nextToken() );
					
					if( parameterList != null && i < parameterList.size() ) {
						Parameter p = parameterList.get( i );
						if( ! p.isGettable() ) {
							// setterのみのパラメータ
							sb.append( "?" );
						} else {
							sb.append( '\'' );
							if( p.prefix ) {
								sb.append( "%" );
							}
							sb.append( getObject( p, params ) );
							if( p.suffix ) {
								sb.append( "%" );
							}
							sb.append( '\'' );
						}
					}
					i++;
				}
			}
			sb.append( ';' );
			debug( new String( sb ) );
		} catch( Exception e ) {
			// ignore
		}
	}

	protected boolean isEmpty()
	{
		return sql.length() == 0;
	}

	/**
	 * Each addition invalidates the parsed text and the template, so the next getParsedSQL
	 * rebuilds the parameter list and closes the cached statement; a space separates it from
	 * earlier text.
	 */
	protected SQLImplBase handleAdd( String s )
	{
		parsedSQL = null;
		template = null; // パラメータリストを作り直す
		sql.append( ' ' );
		append( s );
		return this;
	}

	/**
	 * The first condition gets WHERE; later ones get AND, except right after an opening
	 * parenthesis, where the condition is appended bare.
	 */
	protected SQLImplBase handleAnd( String s ) 
	{
		if( addWhere( s ) ) {
			return this;
		}
		if( getLastChar( sql ) == '(' ) {
			handleAdd( s );
		} else {
			handleAdd( "AND " + s );
		}
		return this;
	}

	/**
	 * Same as handleAnd but joins with OR.
	 */
	protected SQLImplBase handleOr( String s ) 
	{
		if( addWhere( s ) ) {
			return this;
		}
		if( getLastChar( sql ) == '(' ) {
			handleAdd( s );
		} else {
			handleAdd( "OR " + s );
		}
		return this;
	}

	public boolean isDebugMode() 
	{
		return debugMode;
	}

	public void setDebugMode( boolean mode ) 
	{
		debugMode = mode;
	}

	@Override
	public String toString() 
	{
		return new String( sql );
	}
	
	@Override
	public void finalize() throws Throwable 
	{
		close();
		super.finalize();
	}

	protected Class getTemplate( Object[] o ) 
	{
		if( o == null ) {
			return null;
		}
		if( o.length == 1 ) {
			// 使う前提ではないが、InsertやSelectでもValueObjectを
			// テンプレートとして使えるようにするため
			return Array.get( o, 0 ).getClass();
		}
		return o.getClass();
	}
}
