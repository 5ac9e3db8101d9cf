/*
 * Renders the service result as an XML document: a root c element carrying error attributes,
 * followed by one child element per configured target. For each target, handleWrite reads the
 * property through the result object's getter and wraps it with the target info in a TargetValue.
 * It stores that TargetValue on the request under TARGET_VALUE, then either lets a
 * TargetValueWriter write the body or includes another resource, which can read the same
 * TargetValue through getTargetValue. Writers are created by class name and cached per instance,
 * so one writer object is reused for every target naming its class and receives a new TargetValue
 * before each use.
 */
package nga.servlet.dsp.writer;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nga.servlet.ErrorInfo;
import nga.servlet.ServiceInfo;
import nga.servlet.WriterUtil;
import nga.servlet.config.ModuleInfo;
import nga.servlet.config.TargetInfo;
import nga.servlet.config.TargetInfoList;
import nga.util.ConfigurationException;
import nga.util.MethodOperator;

/**
 * 検索結果XMLを出力するクラスです。
 *
 */
public class DefaultResultWriter extends AbstractResultWriter {

	/**
	 * ライタが指定されていない場合に使用されるTargetValueWriterの型です。
	 * 出力にはライタごとにこの型の別のインスタンスを使用します。
	 *
	 */
	public static final TargetValueWriter DEFAULT = new DefaultTargetValueWriter();
	private static final String TARGET_VALUE ="nga.dsp.target.value";

	// ライタのクラス名をキーとするキャッシュ
	private Map<String, TargetValueWriter> valueWriterMap;
	/**
	 * Holds the getters of the current result's class. It is refreshed at the start of each write
	 * that has a result object, and it is read only when a result object is present.
	 */
	private Map<String, Method> methodMap;

	/**
	 * コンストラクタです。
	 */
	public DefaultResultWriter() {
		valueWriterMap = new HashMap<String, TargetValueWriter>();
	}

	/* (非 Javadoc)
	 * @see nga.servlet.dsp.writer.AbstractResultWriter#
	 * handleWrite(nga.servlet.ServiceInfo)
	 */
	protected void handleWrite(ServiceInfo serviceInfo)
	throws IOException, ServletException
	{
		Object resultObject = serviceInfo.getResultObject();
		HttpServletResponse response = serviceInfo.getResponse();
		// These three headers stop browsers and proxies from caching the XML response.
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);
		response.setContentType("text/xml; charset=UTF-8");

		PrintWriter writer = response.getWriter();
		writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		// The root start tag is left open so the message and is-error attributes can be appended
		// before the tag is closed.
		writer.print("<c");

		ErrorInfo errorInfo = serviceInfo.getErrorInfo();

		// An exception takes precedence over a plain error message. Its stack trace goes to
		// standard error, and its message, or its class name when the message is null, becomes the
		// message attribute.
		if (errorInfo.getException() != null) {
			errorInfo.getException().printStackTrace();
			String s = errorInfo.getException().getMessage();
			if (s == null) {
				s = errorInfo.getException().getClass().getName();
			}
			printMessage(writer, s);
		}
		else if (errorInfo.getErrorMessage() != null) {
			System.err.println(errorInfo.getErrorMessage());
			printMessage(writer, errorInfo.getErrorMessage());
		}

		// is-error is set from hasError regardless of whether a message was written.
		if (errorInfo.hasError()) {
			writer.print(" is-error=\"true\"");
		}
		writer.println(">");

		if (resultObject != null) {
			methodMap = MethodOperator.getGetterMethods(resultObject.getClass());
		}
		
		TargetInfoList targetInfoList = serviceInfo.getTargetInfoList();

		for (int i = 0; i < targetInfoList.size(); i++) {

			TargetInfo ti = targetInfoList.get(i);
			String include = ti.getInclude();
			// An include target has no writer, so it always uses the e tag with a CDATA section
			// around the included output.
			String tagName = "e";
			boolean cdata = true;
			TargetValueWriter valueWriter = null;

			if (include == null) {
				valueWriter = getWriter(ti);
				cdata = valueWriter.isCdataSection();
				tagName = valueWriter.isContainer() ? "c" : "e";
			}

			writer.print("<");
			writer.print(tagName);

			// An error recorded under the target's name marks this element with is-error and with
			// that error's own message.
			ErrorInfo.Item item = errorInfo.get(ti.getName());
			if (item != null) {
				writer.print(" is-error=\"true\"");
				String message = item.getMessage();
				if (message != null) {
					printMessage(writer, message);
				}
			}

			String type = ti.getType();
			if (type != null) {
				WriterUtil.attr(writer, "type", type);
			}
			
			Object o = null;
			try {
				String valueName = ti.getName();
				if (valueName != null && resultObject != null) {
					Method method = methodMap.get(valueName);
					// A named property with no matching getter stops the output with a
					// ConfigurationException that names the class and the property. When there is
					// no result object, the value stays null.
					if (method == null) {
						throw new ConfigurationException(
								ti.getModuleInfo().getMessage("dspm.no_getter_method",
										resultObject.getClass(), valueName));
					}
					o = MethodOperator.get(method, resultObject);
				}
			}
			catch (IllegalAccessException e) {
				throw new ServletException(e);
			}
			catch (InvocationTargetException e) {

				throw new ServletException(e.getCause());
			}

			// A fresh TargetValue is built for each target and the request attribute is
			// overwritten each time, so an included resource sees only the current target.
			TargetValue targetValue = new TargetValue(serviceInfo, writer, resultObject);
			targetValue.setup(o, ti);

			HttpServletRequest request = serviceInfo.getRequest();
			request.setAttribute(TARGET_VALUE, targetValue);

			for (Map.Entry<String, String> attrEntry : ti.entrySet()) {

				String attrName = attrEntry.getKey();
				// name, type, include and writer are configuration keys already used above, so
				// only the remaining entries are copied as XML attributes.
				if (!"name".equals(attrName) && !"type".equals(attrName) &&
					!"include".equals(attrName) && !"writer".equals(attrName)) {

					WriterUtil.attr(writer, attrName, ti, resultObject);
				}
			}

			if (valueWriter != null) {
				valueWriter.setTargetValue(targetValue);
				valueWriter.writeAttribute();
			}

			if (cdata) {
				// This print also closes the start tag, which is why writeAttribute must run
				// before it.
				writer.print("><![CDATA[");
			}
			else {
				writer.print(">");
			}

			if (include != null) {
				request.getRequestDispatcher(include)
					.include(request, response);
			}
			else {
				valueWriter.write();
			}

			if (cdata) {
				writer.println("]]>");
			}

			writer.print("</");
			writer.print(tagName);
			writer.println(">");
		}
		writer.println("</c>");
	}

	private void printMessage(PrintWriter writer, String message) {
		WriterUtil.attr(writer, "message", message);
	}

	private TargetValueWriter getWriter(TargetInfo ti) {

		String writerName = ti.get("writer");
		if (writerName != null) {
			return getWriter(writerName, ti.getModuleInfo());
		}
		else {
			// Without a writer setting, the class of DEFAULT is looked up by name. The DEFAULT
			// constant itself is never written through; a separate cached instance is used
			// instead.
			return getWriter(DEFAULT.getClass().getName(), ti.getModuleInfo());
		}
	}

	private TargetValueWriter getWriter(String writerName, ModuleInfo moduleInfo) {
		TargetValueWriter writer = valueWriterMap.get(writerName);
		if (writer == null) {
			try {
				// The class needs a public no-argument constructor. Any failure to load,
				// instantiate or cast it becomes a ConfigurationException naming the writer class.
				Class c = Class.forName(writerName);
				writer = (TargetValueWriter)c.newInstance();
				valueWriterMap.put(writerName, writer);
			}
			catch (Exception e) {

				throw new ConfigurationException(
					moduleInfo.getMessage("dspm.invalid_writer_class", writerName), e);
			}
		}
		return writer;
	}

	/**
	 * カスタムライターで書き込みに必要な情報を持つTargetValueオブジェクトを返します。
	 * @param request HttpServletRequestオブジェクト
	 * @return リクエストに保持されているTargetValueオブジェクト。
	 */
	public static TargetValue getTargetValue(HttpServletRequest request) {
		return (TargetValue)request.getAttribute(TARGET_VALUE);
	}

}
