/*
 * On abort, logs the failure to the servlet log with the session ID and request ID, then rethrows
 * it as a ServletException. It never completes normally.
 */
package nga.servlet.dsp.adapter;

import javax.servlet.ServletException;

import nga.servlet.ServiceInfo;
import nga.servlet.spi.CongaServletAdapter;

/**
 * 例外ログ出力アダプタです。
 * リクエスト異常終了時に例外をサーブレットのログに出力し、ServletException として送出します。
 */
public class ExceptionLogger extends CongaServletAdapter {

    /* (非 Javadoc)
     * @see nga.servlet.spi.CongaServletAdapter#abort()
     */
    @Override
    public void abort(ServiceInfo serviceInfo, Throwable exception) throws ServletException {
        serviceInfo.getServlet().log(serviceInfo.getSession().getId() + ": exception: " + serviceInfo.getRequestId(),
                exception);
        // An existing ServletException is rethrown as is, so it is not wrapped a second time.
        if (exception instanceof ServletException) {
            throw (ServletException) exception;
        }
        throw new ServletException(exception);
    }
}
