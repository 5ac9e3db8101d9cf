package nga.servlet.spi;

import java.io.IOException;

import javax.servlet.ServletException;

import nga.servlet.ServiceInfo;

/**
 * リクエストのパラメータをビジネスロジック出力用パラメータにパースするインターフェース.
 */
public interface ParameterParser
{
	/**
	 * HTTPのリクエストパラメータをビジネスロジック出力用パラメータ投入します.
	 *
	 * @param serviceInfo サービスのリクエスト情報.
	 *
	 * @return パースに成功したときはtrue
	 *
	 * @exception IOException IO例外
	 */
	boolean parse( ServiceInfo serviceInfo ) throws IOException, ServletException;
}
