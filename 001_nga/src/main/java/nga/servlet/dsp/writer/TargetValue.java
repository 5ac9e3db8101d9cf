package nga.servlet.dsp.writer;

import java.io.PrintWriter;

import nga.servlet.ErrorInfo;
import nga.servlet.ServiceInfo;
import nga.servlet.config.ModuleInfo;
import nga.servlet.config.TargetInfo;

/**
 * パラメタの属性値を保持するクラスです。
 * 
 */
public class TargetValue {

	/**
	 * One instance is made per target. value and targetInfo stay null until setup is called after
	 * construction, so their getters return null before that.
	 */
	private PrintWriter writer;			// 使用するライタ。
	private ServiceInfo serviceInfo;	// 現在のServiceInfo。
	private Object resultObject;		// 検索結果のルートオブジェクト。
	private Object value;				// 対応するオブジェクト。
	private TargetInfo targetInfo;				// パラメタ。

	/**
	 * コンストラクタです。
	 * @param serviceInfo 現在のServiceInfo。
	 * @param writer 使用するライタ。
	 * @param resultObject 検索結果のルートオブジェクト。
	 */
	public TargetValue(ServiceInfo serviceInfo, PrintWriter writer, Object resultObject) {
		this.writer = writer;
		this.resultObject = resultObject;
		this.serviceInfo = serviceInfo;
	}

	/**
	 * インスタンスの値を設定します。
	 * @param value 対応するオブジェクト。
	 * @param targetInfo パラメタ要素のXML表現。
	 */
	public void setup(Object value, TargetInfo targetInfo) {
		this.value = value;
		this.targetInfo = targetInfo;
	}

	/**
	 * ライタオブジェクトを返します。
	 * @return ライタ。
	 */
	public PrintWriter getWriter() {
		return writer;
	}

	/**
	 * ServiceInfoオブジェクトを取得します。
	 * @return 現在のServiceInfo。
	 */
	public ServiceInfo getServiceInfo() {
		return serviceInfo;
	}

	/**
	 * ServiceInfoが保持するエラー情報を返します。
	 * @return エラー情報。
	 */
	public ErrorInfo getErrorInfo() {
		// Error and module information are read through serviceInfo on every call rather than kept
		// here.
		return serviceInfo.getErrorInfo();
	}
	
	/**
	 * リクエストに対応するモジュール情報を返します。
	 * @return モジュール情報。
	 */
	public ModuleInfo getModuleInfo() {
		// Goes through the request info, so it reflects the module of the current request.
		return serviceInfo.getRequestInfo().getModuleInfo();
	}
	
	/**
	 * 返却するオブジェクトのルートを返します。
	 * @return resultObject オブジェクトのルート。
	 */
	public Object getResultObject() {
		return resultObject;
	}

	/**
	 * 対応する属性値を返します。
	 * @return value 対応する属性値。
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * 対応するパラメタを返します。
	 * @return targetInfo 対応するターゲット情報。
	 */
	public TargetInfo getTargetInfo() {
		return targetInfo;
	}
}
