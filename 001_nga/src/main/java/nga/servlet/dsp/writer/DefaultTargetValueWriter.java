/*
 * Writes a target's value as plain element content without a CDATA section. When printErrorValue
 * reports that it has written the error value, nothing more is written; otherwise the value is
 * formatted with the target's format.
 */
package nga.servlet.dsp.writer;

import java.io.IOException;

/**
 * 文字列をデフォルトのフォーマットに沿って出力するクラスです。
 *
 */
public class DefaultTargetValueWriter extends TargetValueWriter {

	/**
	 * コンストラクタです。
	 */
	public DefaultTargetValueWriter() {
	}

	/* (非 Javadoc)
	 * @see nga.servlet.dsp.writer.TargetValueWriter#isCdataSection()
	 */
	public boolean isCdataSection() {
		return false;
	}
	
	/**
	 * targetValueの値をフォーマットして出力します。
	 */
	public void write()
	throws IOException
	{
		if (printErrorValue()) {
			return;
		}

		format(targetValue.getValue(), getFormat(targetValue.getTargetInfo()));
	}
}
