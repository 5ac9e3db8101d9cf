/*
 * Fans each servlet lifecycle and request event out to a fixed list of adapters, in the order
 * their classes were given. The constructor creates one instance per class. Every override then
 * loops over that list and forwards the same arguments. An exception from one adapter stops the
 * loop, so adapters later in the list do not get that event. The only combined result is
 * checkParameter's, which is true only when every adapter answers true.
 */
package nga.servlet;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import nga.servlet.spi.CongaServletAdapter;
import nga.util.ConfigurationException;

/**
 * 複数のサーブレットアダプタに、指定された順にイベントを伝えるアダプタです。
 */
class CongaServletAdapterMultiCaster extends CongaServletAdapter {
    private List<CongaServletAdapter> adapters = new ArrayList<CongaServletAdapter>();

    /**
     * 各クラスのアダプタをひとつずつ生成します。
     * @param adapterClassList アダプタクラスのリスト
     */
    CongaServletAdapterMultiCaster(List<Class<? extends CongaServletAdapter>> adapterClassList) {
        // Each class is created through its public no-argument constructor, and list order becomes
        // call order. If any class cannot be created, construction fails with a
        // ConfigurationException that names the class and carries the cause.
        for (Class<? extends CongaServletAdapter> c : adapterClassList) {
            try {
                adapters.add(c.newInstance());
            } catch (Exception e) {
                throw new ConfigurationException(c.getName(), e);
            }
        }
    }

    @Override
    public void init(CongaServlet servlet) throws ServletException {
        for (CongaServletAdapter a : adapters) {
            a.init(servlet);
        }
    }

    @Override
    public void destroy(CongaServlet servlet) {
        for (CongaServletAdapter a : adapters) {
            a.destroy(servlet);
        }
    }

    @Override
    public void sessionCreated(ServiceInfo serviceInfo) throws ServletException {
        for (CongaServletAdapter a : adapters) {
            a.sessionCreated(serviceInfo);
        }
    }

    @Override
    public void sessionDestroyed(CongaServlet servlet, HttpSession session) {
        for (CongaServletAdapter a : adapters) {
            a.sessionDestroyed(servlet, session);
        }
    }

    @Override
    public void begin(ServiceInfo serviceInfo) throws ServletException {
        for (CongaServletAdapter a : adapters) {
            a.begin(serviceInfo);
        }
    }

    @Override
    public void end(ServiceInfo serviceInfo, String requestId) {
        for (CongaServletAdapter a : adapters) {
            a.end(serviceInfo, requestId);
        }
    }

    /**
     * ExceptionLogger's abort always throws, so adapters placed after it in the list get no abort
     * call.
     */
    @Override
    public void abort(ServiceInfo serviceInfo, Throwable exception) throws ServletException {
        for (CongaServletAdapter a : adapters) {
            a.abort(serviceInfo, exception);
        }
    }

    /** すべてのアダプタが true を返した場合に true を返します。 */
    @Override
    public boolean checkParameter(ServiceInfo serviceInfo, Object controller, Method method, Object[] param)
            throws ServletException {
        boolean result = true;
        for (CongaServletAdapter a : adapters) {
            // The non-short-circuit &= calls every adapter even after one has returned false.
            // Example: answers true, false, true give false, and all three adapters still run.
            result &= a.checkParameter(serviceInfo, controller, method, param);
        }
        return result;
    }

    @Override
    public void editResult(ServiceInfo serviceInfo, Object controller, Method method, Object resultObject)
            throws ServletException {
        for (CongaServletAdapter a : adapters) {
            a.editResult(serviceInfo, controller, method, resultObject);
        }
    }

    @Override
    public void forwarding(ServiceInfo serviceInfo, String oldRequestId, String newRequestId)
            throws ServletException {
        for (CongaServletAdapter a : adapters) {
            a.forwarding(serviceInfo, oldRequestId, newRequestId);
        }
    }
}
