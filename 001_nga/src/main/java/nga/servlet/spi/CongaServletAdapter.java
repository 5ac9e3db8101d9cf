package nga.servlet.spi;

import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import nga.servlet.CongaServlet;
import nga.servlet.ServiceInfo;

/**
 * <p>ライフサイクルごとのイベント処理.</p>
 */
public abstract class CongaServletAdapter
{
	/**
	 * コンストラクタ.
	 */
	protected CongaServletAdapter()
	{}
	
	/**
	 * <p>CongaServlet初期化時処理.</p>
	 * <p>CongaServlet#init、および各スレッドのアダプタ生成時に呼び出されます。</p>
	 * 
	 * @param servlet CongaServletインスタンス
	 * 
	 * @exception ServletException サーブレット例外
	 */
	public void init( CongaServlet servlet ) throws ServletException
	{}
	
	/**
	 * <p>CongaServlet破棄時処理.</p>
	 * <p>CongaServlet#destroyから呼び出されます。</p>
	 * 
	 * @param servlet CongaServletインスタンス
	 */
	public void destroy( CongaServlet servlet )
	{}

	/**
	 * <p>セッション生成時処理.</p>
	 * <p>ServiceInfoからHttpSessionオブジェクトを取得して、業務セッション情報の初期化などに利用できます。</p>
	 *
	 * @param serviceInfo ServiceInfoインスタンス
	 * 
	 * @exception ServletException サーブレット例外
	 */
	public void sessionCreated( ServiceInfo serviceInfo ) throws ServletException
	{}
	
	/**
	 * <p>セッション破棄時処理.</p>
	 * <p>HttpSessionが破棄された際に呼び出される。</p>
	 * <p>破棄されたHttpSessionの情報をもとに業務セッション情報を解放できます。</p>
	 *
	 * @param servlet CongaServletインスタンス
	 * @param session 破棄されたHttpSession
	 */
	public void sessionDestroyed( CongaServlet servlet, HttpSession session )
	{}
	
	/**
	 * <p>リクエスト開始処理.</p>
	 * <p>Conga画面からのリクエストが開始されたときに、画面遷移、出力電文、ログなどの共通処理に利用できます。</p>
	 *
	 * @param serviceInfo ServiceInfoインスタンス
	 * 
	 * @exception ServletException サーブレット例外
	 */
	public void begin( ServiceInfo serviceInfo ) throws ServletException
	{}
	
	/**
	 * <p>リクエスト正常終了時処理.</p>
	 * <p>Conga画面からのリクエストが正常終了されたときに、ログなどの共通出力などができます。</p>
	 * 
	 * @param serviceInfo ServiceInfoインスタンス
	 * @param requestId リクエスト名文字
	 * 
	 */
	public void end( ServiceInfo serviceInfo, String requestId )
	{}
	
	/**
	 * <p>リクエスト異常終了時処理.</p>
	 * <p>リクエスト異常終了時に、画面遷移、ログ、例外情報出力など共通に処理できる</p>
	 * 
	 * @param serviceInfo ServiceInfoインスタンス
	 * @param exception 発生例外インスタンス
	 * 
	 * @exception ServletException サーブレット例外
	 */
	public void abort( ServiceInfo serviceInfo, Throwable exception ) throws ServletException
	{}
	
	/**
	 * <p>入力パラメータチェック時処理.</p>
	 * <p>呼び出すビジネスメソッドの引数に対して自動的な入力チェック処理ができます。</p>
	 * 
	 * @param serviceInfo ServiceInfoインスタンス
	 * @param controller Controllerインスタンス
	 * @param method 呼び出すメソッドインスタンス
	 * @param param 引数
	 * 
	 * @return 入力パラメータが正しいときはtrue
	 * 
	 * @exception ServletException サーブレット例外
	 */
	public boolean checkParameter( ServiceInfo serviceInfo, Object controller, Method method, Object[] param ) throws ServletException
	{
		// Every other hook here does nothing. This default accepts all arguments, so no check
		// happens unless a subclass overrides it; returning false reports the parameters as
		// invalid.
		return true;
	}
	
	/**
	 * <p>業務メソッドの戻り値の自動設定.</p>
	 * <p>Controllerの業務メソッドの処理結果を自動的に設定します。</p>
	 * 
	 * @param serviceInfo ServiceInfoインスタンス
	 * @param controller Controllerインスタンス
	 * @param method 呼び出すメソッドインスタンス
	 * @param resultObject 業務メソッドの戻り値
	 * 
	 * @exception ServletException サーブレット例外
	 */
	public void editResult( ServiceInfo serviceInfo, Object controller, Method method, Object resultObject ) throws ServletException
	{}
	
	/**
	 * <p>フォワード実行時の終了処理実行.</p>
	 * <p>フォワード遷移時に、ログなど共通な処理ができます。</p>
	 * 
	 * @param serviceInfo ServiceInfoインスタンス
	 * @param oldRequestId フォワード前のリクエスト名文字列
	 * @param newRequestId フォワード後のリクエスト名文字列
	 * @exception ServletException サーブレット例外
	 */
	public void forwarding( ServiceInfo serviceInfo, String oldRequestId, String newRequestId ) throws ServletException
	{}
}
