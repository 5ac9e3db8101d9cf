/*
 * Writes a result object as delimited text to the servlet output stream, one line per element of
 * an array or List. write reads the delimiter and quote mode from the result configuration, resets
 * the line state, may narrow the result to one configured child target, and then prints an
 * optional header of labels followed by the detail lines. Columns come from targetInfoList, and
 * each value is read from the row object through a getter map. Every field passes through convert
 * for quoting. outputStream, lineStart, targetInfoList and moduleInfo are set on each write call,
 * so the print methods depend on write having run first.
 */
package nga.servlet.dsp.writer;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;

import nga.servlet.config.ModuleInfo;
import nga.servlet.config.ResultInfo;
import nga.servlet.config.TargetInfo;
import nga.servlet.config.TargetInfoList;
import nga.util.ConfigurationException;
import nga.util.FormatUtil;
import nga.util.MethodOperator;

/**
 * 検索結果をcsv形式に整形してダウンロードするためのクラスです。
 *
 */
public class CSVDownloader extends Downloader {

	/**
	 * 文字列（Object型にフォーマットされた場合を除く）の前後に区切り文字（ダブルクォート）を出力する方法を指定します。
	 *
	 */
	public enum QuoteType { AUTO, STRING, NO }


	/**
	 * These defaults apply only before write runs; write resets the delimiter and quote mode from
	 * configuration on every call.
	 */
	private QuoteType quoteType = QuoteType.NO;
	private String delimiter = ",";
	private ServletOutputStream outputStream;
	/**
	 * Stays true until the first field of a line is printed, and decides whether a delimiter goes
	 * before the next field.
	 */
	private boolean lineStart = true;

	private TargetInfoList targetInfoList;
	private ModuleInfo moduleInfo;

	/**
	 * 文字列の前後に囲み文字をつける判定を行うモードを指定します。
	 * @param type "AUTO", "STRING", "NO"の3つを指定可能です。
	 */
	private void setQuoteType(String type) {

		// Matching is case-sensitive, so "auto", null or any unknown text all select NO.
		if ("AUTO".equals(type)) {
			quoteType = QuoteType.AUTO;
		}
		else if ("STRING".equals(type)) {
			quoteType = QuoteType.STRING;
		}
		else {
			quoteType = QuoteType.NO;
		}
	}

	protected void println()
	throws IOException
	{
		outputStream.println();
		lineStart = true;
	}

	private void print(String text, boolean quote)
	throws IOException
	{
		// A null delimiter prints fields back to back with nothing between them.
		if (!lineStart && getDelimiter() != null) {
			outputStream.print(getDelimiter());
		}
		lineStart = false;
		outputStream.print(convert(text, quote));
	}

	private String convert(String text, boolean quote) {

		// A null value prints as an empty field, which STRING mode with quote true still wraps in
		// two quote characters.
		if (text == null) { text = ""; }

		boolean qt = false;

		// STRING forces quotes only on fields printed with quote true. A STRING-mode field printed
		// with quote false falls through to the AUTO test, as every AUTO field does. NO never
		// quotes, even text that holds the delimiter or a newline.
		if (quoteType == QuoteType.STRING && quote) {
			qt = true;
		}
		else if (quoteType == QuoteType.NO) {
			qt =  false;
		}
		else {
			// The AUTO test quotes text that contains the delimiter, a double quote, CR or LF.
			// With ",": a,b becomes "a,b", and say "hi" becomes "say ""hi""" because each inner
			// quote is doubled.
			if (getDelimiter() != null) {
				qt =  text.indexOf(getDelimiter()) >= 0;
			}
			qt = qt || text.indexOf('"') >= 0 || text.indexOf('\r') >= 0 || text.indexOf('\n') >= 0;
		}
		
		if (qt)
			return ("\"" + text.replace("\"", "\"\"") + "\"");
		else
			return text;
	}

	/**
	 * 文字列を出力します。通常のプリントと異なる点は、文字列に対する引用符をつける
	 * 場合があるところです。
	 *
	 * @param value 出力する文字列。
	 */
	public void print(String value)
	throws IOException
	{
		print(value, true);
	}

	/**
	 * long型の値を出力します。引用符はつけません。
	 * @param value 出力する値。
	 */
	public void print(long value)
	throws IOException
	{
		print(String.valueOf(value), false);
	}

	/**
	 * double型の値を出力します。引用符はつけません。
	 * @param value 出力する値。
	 */
	public void print(double value)
	throws IOException
	{
		print(String.valueOf(value), false);
	}

	/**
	 * BigDecimal型の値を出力します。引用符はつけません。
	 * @param value 出力する値。
	 */
	public void print(BigDecimal value)
	throws IOException
	{
		if (value == null) {
			print("", false);
		}
		else {
			print(value.toString(), false);
		}
	}

	/**
	 * 小数点の桁数を指定してBigDecimal型の値を出力します。引用符はつけません。
	 * @param value 出力する値。
	 * @param scale 切り捨て後の小数点の桁数。
	 */
	public void print(BigDecimal value, int scale)
	throws IOException
	{
		// A null value prints as zero at the requested scale, for example 0.00 for scale 2, unlike
		// print(BigDecimal), which prints an empty field.
		if (value == null) { value = new BigDecimal("0"); }
		// ROUND_DOWN truncates toward zero: at scale 2, 1.239 gives 1.23 and -1.239 gives -1.23.
		print(value.setScale(scale, BigDecimal.ROUND_DOWN).toString(), false);
	}

	/**
	 * java.util.Date型の値を指定したフォーマットで出力します。引用符をつけます。
	 * @param value 出力する値。
	 * @param fmt フォーマットの形式（FormatUtilクラスの定義に従います）。
	 */
	public void print(java.util.Date value, String fmt)
	throws IOException
	{
		if (value == null) {
			print("", true);
		}
		else {
			print(FormatUtil.format(value, fmt), true);
		}
	}

	/**
	 * 現在指定されているQuoteTypeを返します。
	 * @return 現在のQuoteType。
	 */
	public QuoteType getQuoteType() {
		return quoteType;
	}

	/**
	 * 出力する列のラベルをXML設定から取得し、一つでもラベルがある場合には見出しを出力します。
	 * @return 見出しを出力する必要があるときはtrueを返します。
	 */
	protected boolean hasHeader() {

		// The scan stops at the first target with a label, so a target list with no labels
		// produces no header line.
		Iterator i = targetInfoList.iterator();
		while (i.hasNext()) {

			TargetInfo targetInfo = (TargetInfo)i.next();
			if (TargetValueWriter.getLabel(targetInfo) != null) {
				return true;
			}
		}

		return false;
	}

	/* (非 Javadoc)
	 * @see nga.servlet.dsp.writer.Downloader#write(
	 *  nga.servlet.config.ResultInfo, javax.servlet.ServletOutputStream, java.lang.Object
	 * )
	 */
	protected void write(ResultInfo resultInfo,
			ServletOutputStream outputStream, Object resultObject)
	throws IOException, ServletException
	{
		setDelimiter(resultInfo.get("delimiter", ","));
		setQuoteType(resultInfo.get("quote-type", "NO"));
		this.outputStream = outputStream;
		lineStart = true;

		moduleInfo = resultInfo.getModuleInfo();
		targetInfoList = resultInfo.getTargetInfoList();

		// When a target id is configured, output switches to that target's property and its child
		// column list; an id that matches nothing leaves both unchanged.
		String target = resultInfo.get("target", null);
		if (target != null) {
			resultObject = getResultObject(target, resultObject);
		}
		print(resultObject);
	}

	private Object getResultObject(String target, Object resultObject)
	throws ServletException
	{
		Iterator i = targetInfoList.iterator();
		while (i.hasNext()) {

			TargetInfo info = (TargetInfo)i.next();
			if (target.equals(info.getId())) {
				try {
					// The column list is replaced before the getter is invoked, so all later
					// header and detail output uses the child targets.
					targetInfoList = info.getChildren();
					return MethodOperator.get(info.getName(), resultObject);
				}
				catch (IllegalAccessException e) {
					throw new ServletException(e);
				}
				catch (InvocationTargetException e) {
					// The getter's own exception is unwrapped and becomes the cause of the
					// ServletException.
					throw new ServletException(e.getCause());
				}
			}
		}
		return resultObject;
	}

	protected void print(Object resultObject)
	throws IOException, ServletException
	{
		if (hasHeader()) {
			printHeader();
		}
		printDetail(resultObject);
	}

	protected void printHeader()
	throws IOException, ServletException
	{
		Iterator i = targetInfoList.iterator();
		while (i.hasNext()) {

			TargetInfo targetInfo = (TargetInfo)i.next();
			// Every target gets a header field, so an unlabelled target prints an empty field and
			// the columns stay aligned with the detail lines. Labels pass through print(String),
			// so they are quoted in STRING mode.
			print(TargetValueWriter.getLabel(targetInfo));
		}
		println();
	}

	protected void printDetail(Object resultObject)
	throws IOException, ServletException
	{
		// A null result still gets a header line, because print checks hasHeader before this early
		// return.
		if (resultObject == null) { return; }

		if (resultObject.getClass().isArray()) {
			printArray(resultObject);
		}
		else if (resultObject instanceof java.util.List) {
			printList((List) resultObject);
		}
		else {
			// Any result that is neither an array nor a List is a configuration error, reported
			// with the actual class name.
			throw new ConfigurationException(moduleInfo.getMessage("dspm.invalid_list_type",
					"Object", resultObject.getClass().getName()));
		}
	}

	private void printArray(Object resultObject)
	throws IOException, ServletException
	{
		// Getters are looked up once from the array's declared component type, so a property that
		// exists only on a subclass of the elements is not in the map.
		Map<String, Method> methodMap = MethodOperator.getGetterMethods(
				resultObject.getClass().getComponentType());
		int len = Array.getLength(resultObject);
		for (int i = 0; i < len; i++) {
			printLine(methodMap, Array.get(resultObject, i));
			println();
		}
	}

	private void printList(List resultObject)
	throws IOException, ServletException
	{
		for (int i = 0; i < resultObject.size(); i++) {

			Object line = resultObject.get(i);
			// List rows resolve getters from each element's own class, and a null element still
			// produces an empty line through println.
			if (line != null) {

				Map<String, Method> methodMap = MethodOperator.getGetterMethods(line.getClass());
				printLine(methodMap, line);
			}
			println();
		}
	}

	private void printLine(Map<String, Method> methodMap, Object line)
	throws IOException, ServletException
	{
		for (int i = 0; i < targetInfoList.size(); i++) {

			TargetInfo ti = targetInfoList.get(i);
			Object o = null;
			try {

				String valueName = ti.getName();
				// A target without a name prints an empty field, which keeps its column position.
				if (valueName != null) {
					o = MethodOperator.get(methodMap.get(valueName), line);
				}
				
				if (o == null) {
					print("");
				}
				else if (o instanceof String) {
					print((String)o);
				}
				else if (o instanceof java.util.Date) {
					// Dates are printed with quote true, and yyyy/MM/dd is passed to getFormat as
					// the default pattern.
					print((java.util.Date)o, TargetValueWriter.getFormat(ti, "yyyy/MM/dd"));
				}
				else if (o instanceof BigDecimal) {
					int scale = TargetValueWriter.getScale(ti);
					// A scale of -1 from getScale prints the value unchanged; any other scale
					// truncates the value through print(BigDecimal, int).
					if (scale == -1) {
						print((BigDecimal)o);
					}
					else {
						print((BigDecimal)o, scale);
					}
				}
				else {
					// Other types, including numbers such as Integer, are printed with
					// String.valueOf and quote false, so STRING mode does not force quotes on
					// them.
					print(String.valueOf(o), false);
				}
			}
			catch (IllegalAccessException e) {
				throw new ServletException(e);
			}
			catch (InvocationTargetException e) {
				throw new ServletException(e.getCause());
			}
		}
	}

	/**
	 * 出力する値の間に挟む区切り文字を設定します。
	 * @param delimiter 設定する区切り文字。
	 */
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * 現在設定されている区切り文字を返します。
	 * @return 区切り文字。
	 */
	public String getDelimiter() {
		return delimiter;
	}
}
