/*
 * Holds the per-request state passed around servlet code: the servlet, request, response and
 * session, the encoding, and the resolved RequestInfo, ErrorInfo, page object and result object.
 * The setters for the resolved pieces are package-private, so only code in nga.servlet fills them,
 * while requestId has a public setter. The result, target and parameter getters read through
 * requestInfo, so setRequestInfo must be called before them.
 */
package nga.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import nga.servlet.config.ParameterInfo;
import nga.servlet.config.PropertyInfoMap;
import nga.servlet.config.RequestInfo;
import nga.servlet.config.ResultInfo;
import nga.servlet.config.TargetInfoList;

public class ServiceInfo {

	private CongaServlet servlet;
	private HttpServletRequest request;
	private HttpServletResponse response;
	private HttpSession session;

	private String systemEncoding;

	private ErrorInfo errorInfo;

	private RequestInfo requestInfo;

	private String requestId;

	private Object pageObject;

	private Object resultObject;

	/**
	 * request.getSession() creates a session when none exists, so every instance has one.
	 */
	ServiceInfo(CongaServlet servlet, HttpServletRequest request,
			HttpServletResponse response, String systemEncoding) {
		this.servlet = servlet;
		this.request = request;
		this.response = response;
		this.session = request.getSession();
		this.systemEncoding = systemEncoding;
	}

	public CongaServlet getServlet() {
		return servlet;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public HttpSession getSession() {
		return session;
	}

	public String getSystemEncoding() {
		return systemEncoding;
	}


	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}

	void setErrorInfo(ErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
	}

	public RequestInfo getRequestInfo() {
		return requestInfo;
	}

	void setRequestInfo(RequestInfo requestInfo) {
		this.requestInfo = requestInfo;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * Never null once requestInfo is set, because the configuration reader gives each request a
	 * default ResultInfo.
	 */
	public ResultInfo getResultInfo() {
		return requestInfo.getResultInfo();
	}

	public TargetInfoList getTargetInfoList() {
		return getResultInfo().getTargetInfoList();
	}

	public ParameterInfo getParameterInfo() {
		return requestInfo.getParameterInfo();
	}

	/**
	 * No default ParameterInfo is created when a request declares no parameter element, so this
	 * getter and getParameterInfo depend on the configuration having one.
	 */
	public PropertyInfoMap getPropertyInfoMap() {
		return requestInfo.getParameterInfo().getPropertyInfoMap();
	}

	public Object getPageObject() {
		return pageObject;
	}

	void setPageObject(Object pageObject) {
		this.pageObject = pageObject;
	}

	public Object getResultObject() {
		return resultObject;
	}

	void setResultObject(Object resultObject) {
		this.resultObject = resultObject;
	}
}
