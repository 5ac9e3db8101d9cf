package nga.servlet.spi;

/**
 * {@link ParameterParser} {@link ResultWriter} ファクトリーインターフェース.
 */
public interface CongaServletFactory
{
	/**
	 * {@link ParameterParser} のインスタンスを生成します.
	 *
	 * @return {@link ParameterParser} のインスタンス
	 */
	ParameterParser createParameterParser();
	
	/**
	 * {@link ResultWriter} インスタンスを生成します.
	 *
	 * @return {@link ResultWriter} インスタンス
	 */
	ResultWriter createResultWriter();
}
