/*
 * Base for writers that render one target value to the response. setTargetValue must be called
 * before any output, since it stores the value and caches its PrintWriter, which every print,
 * format and attr helper then writes to. Subclasses implement write and may override
 * writeAttribute, isContainer and isCdataSection, whose defaults are no output, false and true.
 * The helpers return the writer itself so calls can be chained. Error values are looked up in the
 * value's ErrorInfo under the target's name, and static getters read the label, format, scale and
 * class settings from a TargetInfo.
 */
package nga.servlet.dsp.writer;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;

import nga.servlet.ErrorInfo;
import nga.servlet.WriterUtil;
import nga.servlet.config.TargetInfo;

public abstract class TargetValueWriter
{
	protected TargetValue targetValue;
	/**
	 * Null until setTargetValue runs, and every output helper writes through it.
	 */
	protected PrintWriter writer;
	
	public boolean isContainer()
	{
		return false;
	}
	
	public boolean isCdataSection()
	{
		return true;
	}
	
	public void setTargetValue( TargetValue targetValue )
	{
		this.targetValue = targetValue;
		this.writer = targetValue.getWriter();
	}
	
	public void writeAttribute() throws IOException, ServletException
	{}
	
	public abstract void write() throws IOException, ServletException;
	
	protected Object getErrorValue()
	{
		// Null when the ErrorInfo holds no entry under this target's name, in which case null is
		// returned.
		ErrorInfo.Item errorItem = getErrorItem();
		if( errorItem != null ){
			return errorItem.getValue();
		}
		
		return null;
	}
	
	protected ErrorInfo.Item getErrorItem()
	{
		return targetValue.getErrorInfo().get( targetValue.getTargetInfo().getName() );
	}
	
	/**
	 * Prints the formatted error value and returns true, or prints nothing and returns false when
	 * there is no error value.
	 */
	protected boolean printErrorValue()
	{
		Object o = getErrorValue();
		if( o != null ){
			writer.print( WriterUtil.format( o ) );
			return true;
		}
		
		return false;
	}
	
	protected TargetValueWriter println()
	{
		writer.println();
		return this;
	}
	
	protected TargetValueWriter println( String s )
	{
		writer.println( s );
		return this;
	}
	
	protected TargetValueWriter print( String s )
	{
		writer.print( s );
		return this;
	}
	
	protected TargetValueWriter println( Object o )
	{
		writer.println( o );
		return this;
	}
	
	protected TargetValueWriter print( Object o )
	{
		writer.print( o );
		return this;
	}
	
	protected TargetValueWriter format( Object o )
	{
		writer.print( WriterUtil.format(o) );
		return this;
	}
	
	protected TargetValueWriter format( Object o, String fmt )
	{
		writer.print( WriterUtil.format( o, fmt ) );
		return this;
	}
	
	protected TargetValueWriter attr( String name, Object value )
	{
		WriterUtil.attr( writer, name, value );
		return this;
	}
	
	protected TargetValueWriter attr( String name, Object value, String fmt )
	{
		WriterUtil.attr( writer, name, value, fmt );
		return this;
	}
	
	protected TargetValueWriter attr( String name, TargetInfo targetInfo, Object valueObject )
	{
		WriterUtil.attr( writer, name, targetInfo, valueObject );
		return this;
	}
	
	protected TargetValueWriter attr( String name, TargetInfo targetInfo, Object valueObject, String fmt )
	{
		WriterUtil.attr( writer, name, targetInfo, valueObject, fmt );
		return this;
	}
	
	// リクエスト送信スクリプトを属性に出力
	protected TargetValueWriter printRequest( String requestConfigAttr, String htmlAttr, TargetInfo targetInfo, Object resultObject )
	{
		// Writes the attribute only when the configured request resolves to non-null; e.g. a
		// request of save yields new CongaRequest().send('save'); as the attribute value.
		Object request = targetInfo.getAttribute( requestConfigAttr, resultObject );
		if( request != null ){
			attr( htmlAttr, "new CongaRequest().send('" + request + "');" );
		}
		return this;
	}
	
	public static String getLabel( TargetInfo targetInfo )
	{
		return targetInfo.get( "label" );
	}
	
	public static String getLabel( TargetInfo targetInfo, Object valueObject )
	{
		return (String)targetInfo.getAttribute( "label", valueObject );
	}
	
	
	public static String getFormat( TargetInfo targetInfo, String defaultFormat )
	{
		return targetInfo.get( "format", defaultFormat );
	}
	
	public static String getFormat( TargetInfo targetInfo )
	{
		return getFormat( targetInfo, null );
	}
	
	public static int getScale( TargetInfo targetInfo )
	{
		// Returns -1 when no scale is configured.
		return targetInfo.get( "scale", -1 );
	}
	
	public static String getClass( TargetInfo targetInfo )
	{
		return targetInfo.get( "class", null );
	}
}
