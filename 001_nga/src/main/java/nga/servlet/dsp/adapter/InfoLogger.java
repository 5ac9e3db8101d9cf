/*
 * Writes servlet and request lifecycle events to the servlet's log, prefixing request events with
 * the session id. Two instance fields carry times between calls. begin records the start that end
 * and abort subtract to report total milliseconds. checkParameter records the time that editResult
 * subtracts to report the controller call's duration. These figures are meaningful only when begin
 * runs before end or abort, and checkParameter before editResult, on the same instance.
 */
package nga.servlet.dsp.adapter;

import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import nga.servlet.CongaServlet;
import nga.servlet.ServiceInfo;
import nga.servlet.spi.CongaServletAdapter;

/**
 * ログ出力アダプタです。
 */
public class InfoLogger extends CongaServletAdapter {

    /** 処理開始時間 */
    private long beginingTime;

    /** チェック時間 */
    private long checkingTime;

    /* (非 Javadoc)
     * @see nga.servlet.spi.CongaServletAdapter#init()
     */
    @Override
    public void init(CongaServlet servlet) throws ServletException {
        servlet.log("init");
    }

    /* (非 Javadoc)
     * @see nga.servlet.spi.CongaServletAdapter#destroy()
     */
    @Override
    public void destroy(CongaServlet servlet) {
        servlet.log("destroy");
    }

    /* (非 Javadoc)
     * @see nga.servlet.spi.CongaServletAdapter#sessionCreated()
     */
    @Override
    public void sessionCreated(ServiceInfo serviceInfo) throws ServletException {
        serviceInfo.getServlet().log(serviceInfo.getSession().getId() + ": sessionCreated by " + serviceInfo.getRequestId());
    }

    /* (非 Javadoc)
     * @see nga.servlet.spi.CongaServletAdapter#sessionDestroyed()
     */
    @Override
    public void sessionDestroyed(CongaServlet servlet, HttpSession session) {
        // No ServiceInfo is passed here, so the session id comes from the session argument.
        servlet.log(session.getId() + ": sessionDestroyed");
    }

    /* (非 Javadoc)
     * @see nga.servlet.spi.CongaServletAdapter#begin()
     */
    @Override
    public void begin(ServiceInfo serviceInfo) throws ServletException {
        serviceInfo.getServlet().log(serviceInfo.getSession().getId() + ": begin: " + serviceInfo.getRequestId());
        // Taken after the log call, so writing the begin line is not counted in the elapsed time.
        // Until begin runs the field is 0.
        beginingTime = System.currentTimeMillis();
    }

    /* (非 Javadoc)
     * @see nga.servlet.spi.CongaServletAdapter#end()
     */
    @Override
    public void end(ServiceInfo serviceInfo, String requestId) {
        // Logs the requestId argument rather than serviceInfo's id. For example, a start of 1000
        // ms and an end of 1250 ms gives "[250ms]".
        serviceInfo.getServlet().log(serviceInfo.getSession().getId() + ": end:   " + requestId + " [" + (System.currentTimeMillis() - beginingTime) + "ms]");
    }

    /* (非 Javadoc)
     * @see nga.servlet.spi.CongaServletAdapter#abort()
     */
    @Override
    public void abort(ServiceInfo serviceInfo, Throwable exception) throws ServletException {
        // Uses the same start time as end, but logs serviceInfo's request id.
        serviceInfo.getServlet().log(serviceInfo.getSession().getId() + ": abort: " + serviceInfo.getRequestId() + " [" + (System.currentTimeMillis() - beginingTime) + "ms]");
    }

    /* (非 Javadoc)
     * @see nga.servlet.spi.CongaServletAdapter#checkParameter()
     */
    @Override
    public boolean checkParameter(
    		ServiceInfo serviceInfo,
    		Object controller,
    		Method method,
    		Object[] param)	throws ServletException {
        serviceInfo.getServlet().log(serviceInfo.getSession().getId() + ": exec-s:" + serviceInfo.getRequestId() + " (" + method.getDeclaringClass().getName() + "." + method.getName() + ")");
        // Recorded after the log line so that editResult measures the span from here to the
        // result.
        checkingTime = System.currentTimeMillis();
        // Always returns true.
        return true;
    }

    /* (非 Javadoc)
     * @see nga.servlet.spi.CongaServletAdapter#editResult()
     */
    @Override
    public void editResult(ServiceInfo serviceInfo, Object controller, Method method, Object resultObject) throws ServletException {
        // Subtracts checkingTime. For example, a check at 2000 ms and a result at 2040 ms logs
        // "[40ms]".
        serviceInfo.getServlet().log(serviceInfo.getSession().getId() + ": exec-e:" + serviceInfo.getRequestId() + " (" + method.getDeclaringClass().getName() + "." + method.getName() + ") [" + (System.currentTimeMillis() - checkingTime) + "ms]");
    }

    /* (非 Javadoc)
     * @see nga.servlet.spi.CongaServletAdapter#forwarding()
     */
    @Override
    public void forwarding(ServiceInfo serviceInfo, String oldRequestId, String newRequestId) throws ServletException {
        // Logs the transition as "old -> new" and changes neither timing field.
        serviceInfo.getServlet().log(serviceInfo.getSession().getId() + ": fwd   :" + oldRequestId + " -> " + newRequestId);
    }
}
