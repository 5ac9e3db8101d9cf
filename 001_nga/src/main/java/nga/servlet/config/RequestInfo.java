package nga.servlet.config;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import nga.util.ConfigurationException;
import nga.util.Resource;

/**
 * requestタグの内容を保持するクラスです。
 */
public class RequestInfo implements Comparable {
    private String id;
    private String page;

    /**
     * 遷移先ページのクラスを保持します。
     * 動的読み込みのクラスもありうるため、getPageClassメソッドから初期化します。
     * @see getPageClass()
     */
    private Class pageClass;

    /**
     * コントローラクラス。
     */
    private Class controllerClass;

    /**
     * コントローラメソッド。
     */
    private Method controllerMethod;

    /**
     * コントローラメソッド未解決時のメソッド名。
     */
    private String controllerMethodName;

    /**
     * リクエスト毎のパラメータ情報。
     */
    private ParameterInfo parameterInfo;

    /**
     * リクエスト毎の遷移先(Forward)。Null可。
     */
    private ResultInfo resultInfo;

    /**
     * モジュールインスタンス。
     */
    private ModuleInfo moduleInfo;

    /**
     * @param id リクエストid。
     */
    public RequestInfo(String id) {
        this.id = id;
    }

    /**
     * リクエストidを返します。
     * @return リクエストid。
     */
    public String getId() {
        return id;
    }

    /**
     * リクエストidの遷移先ページを返します。
     * @return 遷移先ページクラス(文字列)。
     * @see ページ定義(config/pages/page)
     */
    public String getPage() {
        return page;
    }

    /**
     * リクエストidの遷移先ページ キー を設定します。
     * @param page 遷移先ページ。
     */
    public void setPage(String page) {
        this.page = page;
    }

    /**
     * リクエストidの遷移先ページクラス を返します。
     * ページ定義に存在しない場合は、ページ文字列をクラス名とします。
     * @return 遷移先ページクラス。
     * @exception ClassNotFoundException ページ文字列のクラスが存在しない。
     */
    public Class getPageClass() throws ClassNotFoundException {
        // The resolved class is cached. A null page returns null without caching, and so does a
        // defined page whose class is null; both are retried on the next call.
        if (pageClass == null) {
            if (page == null) {
                return null;
            }
            try {
                // If the page is not defined in the module, or no module is set, the
                // NullPointerException falls through to treating the page string as a class name.
                // Class.forName then throws ClassNotFoundException if that class does not exist.
                pageClass = getModuleInfo().getPageInfo(page).getPageClass();
            } catch (NullPointerException e) {
                pageClass = Class.forName(page);
            }
        }
        return pageClass;
    }

    /**
     * リクエストidの遷移先ページid を返します。
     * @return 遷移先ページid。ページ未定義の場合nullを返します。
     */
    public String getPageId() {
        PageInfo pi = getModuleInfo().getPageInfo(page);
        // Returns null when the page is used directly as a class name rather than defined in the
        // module.
        return (pi == null) ? null : page;
    }

    /**
     * リクエストidのコントローラクラス を返します。
     * @return コントローラクラス。nullの場合あり。
     */
    public Class getControllerClass() {
        return controllerClass;
    }

    /**
     * 該当 コントローラクラス/メソッド を設定します。
     * @param controllerClass コントローラクラス。
     * @param methodName メソッド名。
     */
    public void setController(Class controllerClass, String methodName) {
        // With no class given, only the method name is kept and hasController still reports true.
        // The method is resolved later by getControllerMethod(Class).
        if (controllerClass == null) {
            this.controllerMethodName = methodName;
        } else {
            setControllerClass(controllerClass);
            setControllerMethod(controllerClass, methodName);
        }
    }

    /**
     * 該当 コントローラクラス/メソッド を設定します。
     * @param controllerClass コントローラクラス。
     * @param methodName メソッド名。
     */
    private void setControllerMethod(Class controllerClass, String methodName) {
        // メソッドを取得します。
        Method[] method = controllerClass.getMethods();
        // 指定したメソッドを検索
        for (int i = 0; i < method.length; i++) {
            // getMethods also returns inherited public methods. The first match by name wins, and
            // overloads are not distinguished, so the choice among same-named methods follows the
            // reflection order.
            if (method[i].getName().equals(methodName) && Modifier.isPublic(method[i].getModifiers())) {
                setControllerMethod(method[i]);
                break;
            }
        }
        // メソッドが定義されているか？
        if (getControllerMethod() == null) {
            throw new ConfigurationException(
                    new Resource("nga.servlet.Message").message(
                            "m_invalid_controller_method",
                            controllerClass.getName(),
                            methodName));
        }
    }

    /**
     * 該当 コントローラクラス を設定します。
     * @param controllerClass コントローラクラス。
     */
    public void setControllerClass(Class controllerClass) {
        this.controllerClass = controllerClass;
    }

    /**
     * 該当コントローラクラスメソッド を返します。
     * @return コントローラクラスメソッド。nullの場合あり。
     */
    public Method getControllerMethod() {
        return controllerMethod;
    }

    /**
     * 対応するコントローラクラスメソッド を返します。
     * @param controllerClass コントローラクラス
     * @return コントローラクラスメソッド。
     */
    public Method getControllerMethod(Class controllerClass) {
        // The method is resolved once and then cached. Later calls ignore the class argument.
        if (controllerMethod == null) {
            setControllerMethod(controllerClass, controllerMethodName);
        }
        return getControllerMethod();
    }

    /**
     * コントローラクラスのメソッドを設定します。
     * @param controllerMethod コントローラクラスメソッド。
     */
    public void setControllerMethod(Method controllerMethod) {
        this.controllerMethod = controllerMethod;
    }

    /**
     * リクエストidのパラメータ情報を返します。
     * @return パラメータ情報。nullの場合あり。
     */
    public ParameterInfo getParameterInfo() {
        return parameterInfo;
    }

    /**
     * パラメータ情報を設定します。
     * @param parameter パラメータ情報。
     */
    public void setParameterInfo(ParameterInfo parameter) {
        parameterInfo = parameter;
    }

    /**
     * リクエストidの遷移先を返します。
     * @return 遷移先。nullの場合あり。
     */
    public ResultInfo getResultInfo() {
        return resultInfo;
    }

    /**
     * 遷移先を設定します。
     * @param resultInfo 遷移先。
     */
    public void setResultInfo(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }

    /**
     * リクエストidで該当インスタンスを比較します。
     * @param o 比較対象インスタンス。
     * @return -1, 0, 1。
     */
    public int compareTo(Object o) {
        // A null argument sorts this instance after it. Otherwise ordering uses only the id, which
        // must be non-null.
        if (o == null) {
            return 1;
        } else {
            return getId().compareTo(((RequestInfo) o).getId());
        }
    }

    /**
     * リクエストidで該当インスタンスを比較します。
     * @param o 比較対象インスタンス。
     * @return リクエストidが等しい場合true。
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else {
            // The argument must be a RequestInfo, otherwise the cast throws. Equality uses only
            // the id, matching hashCode.
            return getId().equals(((RequestInfo) o).getId());
        }
    }

    /**
     * リクエストidでハッシュコードを求めます。
     * @return ハッシュコード。
     */
    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    /**
     * モジュールインスタンスを返します。
     * @return モジュールインスタンス。
     */
    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    /**
     * モジュールインスタンスを設定します。
     * @param moduleInfo モジュールインスタンス。
     */
    public void setModuleInfo(ModuleInfo moduleInfo) {
        this.moduleInfo = moduleInfo;
    }

    /**
     * コントローラが定義されているかを返します。
     * @return コントローラの有無。
     */
    public boolean hasController() {
        // True as soon as a method name alone has been recorded, even before any controller class
        // is known.
        return controllerClass != null || controllerMethodName != null;
    }
}
