/*
 * A front-controller servlet maps each request's servlet path to a configured request definition,
 * obtains the page object, parses parameters, calls a controller method, then forwards to another
 * path or writes the result. init reads the resource tag, factory, adapter classes and encodings,
 * then creates the first thread's adapter. service sets locale and charset, binds a session
 * listener, serialises work per page and window through a session attribute, and reports begin,
 * abort and end to the adapter. Parsers, writers and adapters are cached per thread; page objects
 * and controllers live in the session.
 */
package nga.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import nga.servlet.config.ModuleInfo;
import nga.servlet.config.ParameterInfo;
import nga.servlet.config.RequestInfo;
import nga.servlet.config.ResultInfo;
import nga.servlet.dsp.DefaultCongaServletFactory;
import nga.servlet.dsp.adapter.ExceptionLogger;
import nga.servlet.spi.CongaServletAdapter;
import nga.servlet.spi.CongaServletFactory;
import nga.servlet.spi.ParameterParser;
import nga.servlet.spi.ResultWriter;
import nga.util.ConfigurationException;
import nga.util.Resource;
import nga.util.UserLocale;

/**
 * 導体サーブレットクラスです。
 * <p>
 * {@code init()} でコンポーネントを設定し {@code service(HttpServletRequest, HttpServletResponse)}
 * で要求処理を行います。
 * </p>
 * <h3>サーブレットパラメータ</h3>
 * <dl>
 * <dt>{@code nga.servlet.request-config-dir}
 * <dd>リクエスト要求定義ファイルが存在するフォルダパスを指定します。
 * <dt>{@code nga.servlet.request-config-file}
 * <dd>リクエスト要求定義ファイル名を指定します。
 * <dt>{@code nga.servlet.factory}
 * <dd>サーブレットファクトリクラスを指定します。指定なしの場合デフォルトファクトリをインスタンス化します。
 * <dt>{@code nga.servlet.adapter}
 * <dd>サーブレットアダプタクラスを指定します。複数指定可能。指定なしの場合例外ログ出力アダプタを追加します。
 * <dt>{@code nga.servlet.system.encoding}
 * <dd>サーブレットシステムデータの文字コードを設定します。指定なしの場合 file.encoding を使用します。
 * <dt>{@code nga.servlet.charset}
 * <dd>クライアント入出力データの文字コードを「ロケール=文字コード」の形式で設定します。ロケールが指定されていない要素は全体のデフォルトになります。指定なしの場合
 * {@code nga.servlet.system.encoding} と同じ文字コードを使用します。
 * <dt>{@code nga.servlet.resource-tag}
 * <dd>リソースデータのタグ文字を指定します。指定なしの場合 &#64; を使用します。
 * </dl>
 */
public class CongaServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /** ブラウザのウィンドウ識別IDを表すリクエストパラメータ名です。 */
    public static final String WINDOW_ID = "_nga.window.id";

    /** 非同期要求を表すリクエストパラメータ名です。 */
    public static final String ASYNC = "_nga.async";

    /** サーブレットパラメータ（システムデータの文字コードの設定）です。 */
    public static final String SYSTEM_ENCODING = "nga.servlet.system.encoding";
    /** サーブレットパラメータ（ユーザー入出力データの文字コードの設定）です。 */
    public static final String CHARSET = "nga.servlet.charset";
    /** サーブレットパラメータ（リクエスト要求定義ファイルが存在するフォルダパスの設定）です。 */
    public static final String CONFIG_DIR = "nga.servlet.request-config-dir";
    /** サーブレットパラメータ（リクエスト要求定義ファイル名の設定）です。 */
    public static final String CONFIG_FILE = "nga.servlet.request-config-file";
    /** サーブレットパラメータ（サーブレットファクトリクラスのクラス名指定）です。 */
    public static final String FACTORY = "nga.servlet.factory";
    /** サーブレットパラメータ（サーブレットアダプタクラスのクラス名指定）です。 */
    public static final String ADAPTER = "nga.servlet.adapter";
    /** サーブレットパラメータ（リソースデータのキーを指定するタグの文字）です。 */
    public static final String RESOURCE_TAG = "nga.servlet.resource-tag";

    /** リクエスト属性に保持されるサービス情報のキーです。 */
    private static final String SERVICE_INFO = "nga.service.info";

    /** セッションにバインドするオブジェクトのキーです。 */
    private static final String SESSION_BINDING_LISTENER = "nga.session.binding.listener";

    /**
     * Created in initFactory; supplies the parser and the writer when a definition names no class
     * of its own.
     */
    private CongaServletFactory factory;
    /**
     * Filled by initAdapter and read by each thread's adapter on creation, so it must be set
     * before the first adapter.get().
     */
    private List<Class<? extends CongaServletAdapter>> adapterClassList;
    /**
     * Module definitions cached by module path, loaded lazily in getRequestInfo under a lock on
     * this map.
     */
    private Map<String, ModuleInfo> moduleInfoMap = new HashMap<String, ModuleInfo>();
    /**
     * Charset keyed by locale string; the null key holds the default.
     */
    private Map<String, String> charsetMap = new HashMap<String, String>();
    /**
     * Messages are looked up under the servlet package name plus ".Message", which gives
     * nga.servlet.Message.
     */
    private Resource resource = new Resource(getClass().getPackage().getName() + ".Message");
    private char resourceTag = '@';

    /** 生成したすべてのサーブレットアダプタです。 */
    private List<CongaServletAdapter> adapters = new CopyOnWriteArrayList<CongaServletAdapter>();

    /** スレッドごとのサーブレットアダプタです。生成時に初期化します。 */
    private ThreadLocal<CongaServletAdapter> adapter = new ThreadLocal<CongaServletAdapter>() {
        @Override
        protected synchronized CongaServletAdapter initialValue() {
            // Each thread gets its own multicaster over the configured adapter classes,
            // initialised with this servlet. initialValue cannot throw checked exceptions, so an
            // init failure is rethrown as the unchecked ConfigurationException.
            CongaServletAdapter a = new CongaServletAdapterMultiCaster(adapterClassList);
            try {
                a.init(CongaServlet.this);
            } catch (ServletException e) {
                throw new ConfigurationException(e.getMessage(), e);
            }
            // Recorded so that destroy reaches the adapters created on every thread; the
            // copy-on-write list allows adding while destroy iterates.
            adapters.add(a);
            return a;
        }
    };
    /**
     * Static, so parsers are cached per thread across all instances of this servlet, keyed by
     * class name.
     */
    private static ThreadLocal<Map<String, ParameterParser>> parserMap = new ThreadLocal<Map<String, ParameterParser>>() {
        @Override
        protected synchronized Map<String, ParameterParser> initialValue() {
            return new HashMap<String, ParameterParser>();
        }
    };
    /**
     * Per-thread cache of result writers, keyed like the parser cache.
     */
    private static ThreadLocal<Map<String, ResultWriter>> writerMap = new ThreadLocal<Map<String, ResultWriter>>() {
        @Override
        protected synchronized Map<String, ResultWriter> initialValue() {
            return new HashMap<String, ResultWriter>();
        }
    };
    private String systemEncoding;

    /** サーブレットの初期化を行います。 */
    public void init() throws ServletException {
        initResourceTag();
        initFactory();
        initAdapter();
        initEncoding();
        // Runs after initAdapter because initialValue reads adapterClassList; errors in the
        // adapter classes therefore fail init instead of the first request.
        adapter.get(); // このスレッドのアダプタを生成し初期化します
    }

    /** リソースタグの初期化を行います。 */
    private void initResourceTag() {
        String tag = getServletConfig().getInitParameter(RESOURCE_TAG);
        // Only the first character of the parameter is used; an empty value keeps '@'.
        if (tag != null && tag.length() > 0) {
            resourceTag = tag.charAt(0);
        }
    }

    /** サーブレットアダプタの初期化を行います。 */
    private void initAdapter() throws ServletException {
        adapterClassList = new ArrayList<Class<? extends CongaServletAdapter>>();
        String adapterList = getServletConfig().getInitParameter(ADAPTER);
        // With no parameter, ExceptionLogger is the sole adapter; an empty string yields no tokens
        // and therefore no adapters.
        if (adapterList == null) {
            adapterClassList.add(ExceptionLogger.class);
        } else {
            try {
                StringTokenizer st = new StringTokenizer(adapterList, " ,\n\r;:");
                while (st.hasMoreTokens()) {
                    // A class that is unknown or does not implement CongaServletAdapter makes init
                    // fail with a ServletException.
                    adapterClassList.add(Class.forName(st.nextToken()).asSubclass(CongaServletAdapter.class));
                }
            } catch (Exception e) {
                throw new ServletException(e);
            }
        }
    }

    /** 文字コードの初期化を行います。 */
    private void initEncoding() {
        systemEncoding = getServletConfig().getInitParameter(SYSTEM_ENCODING);
        if (systemEncoding == null) {
            systemEncoding = System.getProperty("file.encoding");
        }
        String cs = getServletConfig().getInitParameter(CHARSET);
        if (cs == null) {
            charsetMap.put(null, systemEncoding);
        } else {
            // Tokens are split on spaces, commas, semicolons, colons, tabs or line breaks;
            // "ja=Shift_JIS" maps "ja" to Shift_JIS. A token without an inner '=', such as
            // "UTF-8", "=x" or "ja=", stores systemEncoding under the null key rather than its own
            // text.
            StringTokenizer st = new StringTokenizer(cs, " ;,:\t\n\r");
            while (st.hasMoreTokens()) {
                String line = st.nextToken();
                int index = line.indexOf('=');
                String locale = null;
                String charset = systemEncoding;
                if (index > 0 && index < line.length() - 1) {
                    locale = line.substring(0, index).trim();
                    charset = line.substring(index + 1).trim();
                }
                charsetMap.put(locale, charset);
            }
        }
    }

    /** ファクトリの初期化を行います。 */
    private void initFactory() throws ServletException {
        String factoryClassName = getServletConfig().getInitParameter(FACTORY);
        if (factoryClassName != null) {
            try {
                // The class needs an accessible no-argument constructor; any failure is wrapped in
                // a ServletException.
                factory = Class.forName(factoryClassName).asSubclass(CongaServletFactory.class).newInstance();
            } catch (Exception e) {
                throw new ServletException(e);
            }
        } else {
            factory = new DefaultCongaServletFactory();
        }
    }

    /** サーブレットのメイン処理を実行します。 */
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // The locale must be set before initCharset, which looks up the charset by that locale.
        UserLocale.setLocale(request.getLocale());
        // The encoding is applied before any parameter is read, since the servlet API requires
        // setCharacterEncoding to come before parameters are read.
        initCharset(request);
        ServiceInfo serviceInfo = new ServiceInfo(this, request, response, systemEncoding);
        // Stored on the request so that later code, including forwarded targets, can reach it
        // through getServiceInfo.
        request.setAttribute(SERVICE_INFO, serviceInfo);
        // The servlet path, such as /shop/cart, names both the module and the request id.
        String requestId = request.getServletPath();
        serviceInfo.setRequestId(requestId);
        // This runs outside the try, so its failures go to the container and not to abort.
        checkSession(serviceInfo);
        try {
            // Any failure after begin, including a missing definition, goes to abort instead of
            // propagating, and end runs for every request that reaches this try.
            adapter.get().begin(serviceInfo);
            RequestInfo requestInfo = getRequestInfo(requestId);
            if (requestInfo == null) {
                throw new ConfigurationException(resource.message("m_request_not_found", requestId));
            }
            serviceInfo.setRequestInfo(requestInfo);
            serviceInfo.setErrorInfo(new ErrorInfo(serviceInfo.getResultInfo().getModuleInfo()));
            String pageKey = getPageKey(request, requestInfo.getPageId(), requestInfo.getModuleInfo().getId());
            boolean locked = lock(request, pageKey);
            try {
                if (locked) {
                    mainProc(serviceInfo, pageKey);
                } else {
                    // A non-waiting request that finds the page locked gets an empty XML reply and
                    // is not processed.
                    response.setContentType("text/xml; charset=UTF-8");
                    PrintWriter writer = response.getWriter();
                    writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                    writer.println("<c></c>");
                }
            } finally {
                if (locked) {
                    // The finally releases the page lock even when mainProc throws, so the key is
                    // not left blocked.
                    unlock(request, pageKey);
                }
            }
        } catch (Throwable e) {
            adapter.get().abort(serviceInfo, e);
        } finally {
            adapter.get().end(serviceInfo, requestId);
        }
    }

    private void checkSession(final ServiceInfo serviceInfo) throws ServletException {
        HttpSession session = serviceInfo.getSession();
        // Synchronising on the session keeps concurrent requests that share this session object
        // from both binding a listener and both calling sessionCreated.
        synchronized (session) {
            if (session.getAttribute(SESSION_BINDING_LISTENER) == null) {
                class SessionBinder implements HttpSessionBindingListener {
                    public void valueBound(HttpSessionBindingEvent event) {
                    }

                    public void valueUnbound(HttpSessionBindingEvent event) {
                        // Called when the attribute is removed, which includes session
                        // invalidation; it notifies the adapter of whichever thread performs the
                        // unbinding.
                        adapter.get().sessionDestroyed(CongaServlet.this, event.getSession());
                    }
                }
                session.setAttribute(SESSION_BINDING_LISTENER, new SessionBinder());
                adapter.get().sessionCreated(serviceInfo);
            }
        }
    }

    /**
     * With no async parameter, waits in 20 ms steps until the page key's lock attribute is free.
     * async=true skips locking altogether, and any other value tries once and returns false if the
     * lock is taken. Example: the key shop/cart@w1 uses the attribute shop/cart@w1*lock.
     */
    private boolean lock(HttpServletRequest request, String pageKey) {
        String param = request.getParameter(ASYNC);
        String attrName = pageKey + "*lock";
        HttpSession session = request.getSession();
        if (param == null) {
            while (true) {
                synchronized (session) {
                    if (session.getAttribute(attrName) == null) {
                        session.setAttribute(attrName, attrName);
                        return true;
                    }
                }
                try {
                    // The sleep is outside the synchronized block, so other requests on this
                    // session are not held up while this one waits.
                    Thread.sleep(20);
                } catch (Exception e) {
                }
            }
        } else {
            if (Boolean.parseBoolean(param)) {
                return true;
            } else {
                synchronized (session) {
                    if (session.getAttribute(attrName) == null) {
                        session.setAttribute(attrName, attrName);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
    }

    private void unlock(HttpServletRequest request, String pageKey) {
        request.getSession().removeAttribute(pageKey + "*lock");
    }

    private void mainProc(ServiceInfo serviceInfo, String pageKey) throws Throwable {
        HttpServletRequest request = serviceInfo.getRequest();
        RequestInfo requestInfo = serviceInfo.getRequestInfo();
        ResultInfo resultInfo = requestInfo.getResultInfo();
        String oldRequestId = serviceInfo.getRequestId();
        // The definition's forward path is the default target; a controller that changes the
        // request id on serviceInfo overrides it.
        String newRequestId = resultInfo.getForward();
        Object pageObject = getPageObject(request, requestInfo, pageKey);
        serviceInfo.setPageObject(pageObject);
        Object resultObject = null;
        // With no parameter info nothing is parsed and the controller still runs; if parse returns
        // false the controller is skipped, but the result is still written.
        boolean parsed = true;
        ParameterInfo parameterInfo = requestInfo.getParameterInfo();
        if (parameterInfo != null) {
            parsed = getParameterParser(parameterInfo).parse(serviceInfo);
        }
        if (parsed && requestInfo.hasController()) {
            resultObject = execController(serviceInfo, requestInfo, pageObject, pageKey);
            if (!oldRequestId.equals(serviceInfo.getRequestId())) {
                newRequestId = serviceInfo.getRequestId();
            }
        }
        // When no controller runs, or it returns null, the page object becomes the result.
        if (resultObject == null) {
            resultObject = pageObject;
        }
        // Forwarding happens only when no error is recorded and the target differs from the
        // current path; otherwise the result writer renders the result on this request.
        if (!serviceInfo.getErrorInfo().hasError() && newRequestId != null && !newRequestId.equals(oldRequestId)) {
            adapter.get().forwarding(serviceInfo, oldRequestId, newRequestId);
            request.getRequestDispatcher(newRequestId).forward(request, serviceInfo.getResponse());
        } else {
            serviceInfo.setResultObject(resultObject);
            getResultWriter(resultInfo).write(serviceInfo);
        }
    }

    /** リクエストに適用するための文字コードの初期化を行います。 */
    private void initCharset(HttpServletRequest request) throws UnsupportedEncodingException {
        String contentType = request.getContentType();
        String charset;
        int index = contentType != null ? contentType.lastIndexOf("charset=") : -1;
        if (index > -1) {
            // Example: for the content type text/html; charset="UTF-8"; x=1, the text after
            // "charset=" is cut at ';', then trimmed and unquoted to give UTF-8.
            charset = contentType.substring(index + "charset=".length()).split(";")[0].trim().replace("\"", "");
        } else {
            // Without a charset in the request, the lookup tries the locale string (e.g. ja_JP),
            // then the null default, then systemEncoding.
            charset = charsetMap.get(UserLocale.getLocale().toString());
            if (charset == null) {
                charset = charsetMap.get(null);
                if (charset == null) {
                    charset = systemEncoding;
                }
            }
        }
        request.setCharacterEncoding(charset);
    }

    /** リクエストモジュール情報を得ます。 */
    private RequestInfo getRequestInfo(String path) throws ServletException {
        // Example: /shop/cart gives module /shop and request id cart; /cart gives module "" and
        // request id cart.
        int index = path.lastIndexOf('/');
        String moduleName = path.substring(0, index);
        String requestId = path.substring(index + 1);
        ModuleInfo moduleInfo;
        synchronized (moduleInfoMap) {
            moduleInfo = moduleInfoMap.get(moduleName);
            if (moduleInfo == null) {
                // Each module's definition is loaded once and reused by all later requests.
                moduleInfo = new RequestConfigInitializer().getModuleInfo(moduleName, getServletConfig(),
                        getServletContext(), resourceTag);
                moduleInfoMap.put(moduleName, moduleInfo);
            }
        }
        return moduleInfo.getRequestInfo(requestId);
    }

    /**
     * リクエストに付加されたサービス情報を返します。
     * 
     * @param request
     *            サーブレットのリクエスト
     * @return サービス情報を返します。サービス情報が付加されていない場合は {@code null}
     */
    public static ServiceInfo getServiceInfo(HttpServletRequest request) {
        return (ServiceInfo) request.getAttribute(SERVICE_INFO);
    }

    /** ブラウザの個別ウィンドウに対する処理キーを返します。 */
    private static String getPageKey(HttpServletRequest request, String pageId, String moduleName) {
        String windowId = request.getParameter(WINDOW_ID);
        if (windowId == null) {
            windowId = "";
        }
        // Example: module shop, page cart and window w1 give shop/cart@w1; a missing window id
        // gives shop/cart@.
        return moduleName + "/" + pageId + "@" + windowId;
    }

    /** ブラウザの個別ウィンドウに対するIDを提供します。 */
    public static String getWindowId() {
        // Yields a string of the form w, the current milliseconds, a hyphen and NameUtil.getId().
        return "w" + System.currentTimeMillis() + "-" + NameUtil.getId();
    }

    /** ページオブジェクトを取得します。 */
    private Object getPageObject(HttpServletRequest request, RequestInfo requestInfo, String key)
            throws InstantiationException, IllegalAccessException {
        String pageId = requestInfo.getPageId();
        Class pageClass = null;
        try {
            pageClass = requestInfo.getPageClass();
            if (pageClass == null) {
                return null;
            }
        } catch (ClassNotFoundException e) {
            throw new ConfigurationException(resource.message("m_class_not_found", requestInfo.getPage()), e);
        }
        // With a page id, one instance per page key lives in the session, so each window keeps its
        // own page object; without one, a new instance serves only this request.
        if (pageId != null) {
            synchronized (request.getSession()) {
                Object pageObject = request.getSession().getAttribute(key);
                if (pageObject == null) {
                    pageObject = pageClass.newInstance();
                    request.getSession().setAttribute(key, pageObject);
                }
                return pageObject;
            }
        } else {
            return pageClass.newInstance();
        }
    }

    /** パラメータのパーサを取得します。 */
    private ParameterParser getParameterParser(ParameterInfo parameterInfo) throws InstantiationException,
            IllegalAccessException {
        Class<ParameterParser> parserClass = parameterInfo.getParser();
        String parserClassName = "";
        if (parserClass != null) {
            parserClassName = parserClass.getName();
        }
        // The empty class name is the cache key for the parser the factory creates.
        ParameterParser parser = parserMap.get().get(parserClassName);
        if (parser == null) {
            if ("".equals(parserClassName)) {
                parser = factory.createParameterParser();
            } else {
                parser = parserClass.newInstance();
            }
            parserMap.get().put(parserClassName, parser);
        }
        return parser;
    }

    /** コントローラメソッドを呼び出します。 */
    private Object execController(ServiceInfo serviceInfo, RequestInfo requestInfo, Object valueObject, String pageKey)
            throws Throwable {
        // Controllers are cached in the session by page key and class, so repeated requests from
        // the same window reuse one controller instance.
        String attrName = "controllerMap@" + pageKey;
        Map<Class, Object> controllerMap;
        synchronized (serviceInfo.getSession()) {
            controllerMap = (Map<Class, Object>) serviceInfo.getSession().getAttribute(attrName);
            if (controllerMap == null) {
                controllerMap = new HashMap<Class, Object>();
                serviceInfo.getSession().setAttribute(attrName, controllerMap);
            }
        }
        Class c = requestInfo.getControllerClass();
        Object controller;
        Method method;
        if (c != null) {
            synchronized (controllerMap) {
                controller = controllerMap.get(c);
                if (controller == null) {
                    controller = c.newInstance();
                    controllerMap.put(c, controller);
                }
            }
            method = requestInfo.getControllerMethod();
        } else {
            // With no controller class, the page object itself is the controller and the method is
            // resolved against its class.
            controller = valueObject;
            method = requestInfo.getControllerMethod(controller.getClass());
        }
        Class[] paramClass = method.getParameterTypes();
        Object[] param = new Object[paramClass.length];
        for (int i = 0; i < param.length; i++) {
            // Types are checked in this order, so a parameter of type Object receives serviceInfo;
            // a parameter that matches none stays null.
            if (paramClass[i].isAssignableFrom(ServiceInfo.class)) {
                param[i] = serviceInfo;
            } else if (paramClass[i].isAssignableFrom(HttpServletRequest.class)) {
                param[i] = serviceInfo.getRequest();
            } else if (paramClass[i].isAssignableFrom(HttpServletResponse.class)) {
                param[i] = serviceInfo.getResponse();
            } else if (valueObject != null && paramClass[i].isAssignableFrom(valueObject.getClass())) {
                param[i] = valueObject;
            }
        }
        Object resultObject = null;
        // If the adapter rejects the call, the result stays null and mainProc falls back to the
        // page object.
        if (adapter.get().checkParameter(serviceInfo, controller, method, param)) {
            try {
                resultObject = method.invoke(controller, param);
            } catch (InvocationTargetException e) {
                // Unwrapping passes the controller's own exception on to abort.
                throw e.getCause();
            }
            adapter.get().editResult(serviceInfo, controller, method, resultObject);
        }
        return resultObject;
    }

    /** リクエストの処理結果を出力する{@code ResultWriter}を取得します。 */
    private ResultWriter getResultWriter(ResultInfo resultInfo) throws InstantiationException, IllegalAccessException {
        Class<ResultWriter> writerClass = resultInfo.getWriter();
        String writerClassName = "";
        if (writerClass != null) {
            writerClassName = writerClass.getName();
        }
        ResultWriter writer = writerMap.get().get(writerClassName);
        if (writer == null) {
            if ("".equals(writerClassName)) {
                writer = factory.createResultWriter();
            } else {
                writer = writerClass.newInstance();
            }
            writerMap.get().put(writerClassName, writer);
        }
        return writer;
    }

    /** サーブレットリソースの破棄を行います。 */
    @Override
    public void destroy() {
        try {
            // Covers the adapters of every thread that served requests; super.destroy runs even if
            // one of them throws.
            for (CongaServletAdapter a : adapters) {
                a.destroy(this);
            }
        } finally {
            super.destroy();
        }
    }

    /** リソースタグを得ます。 */
    public char getResourceTag() {
        return resourceTag;
    }
}
