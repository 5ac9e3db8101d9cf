/*
 * Base for result writers. write passes the service info straight to the subclass's handleWrite.
 */
package nga.servlet.dsp.writer;

import java.io.IOException;

import javax.servlet.ServletException;

import nga.servlet.ServiceInfo;
import nga.servlet.spi.ResultWriter;

/**
 * リザルト・ライタの基底クラスです。出力は {@link #handleWrite(ServiceInfo)} で行います。
 */
public abstract class AbstractResultWriter implements ResultWriter {

    /* (非 Javadoc)
     * @see nga.servlet.spi.ResultWriter#write(nga.servlet.ServiceInfo)
     */
    public void write(ServiceInfo serviceInfo) throws IOException, ServletException {
        // Subclasses override handleWrite rather than write, so any shared step can later sit
        // around this call.
        handleWrite(serviceInfo);
    }

    /**
     * 処理結果をレスポンスに出力します。
     * @param serviceInfo サービス情報。
     */
    protected abstract void handleWrite(ServiceInfo serviceInfo) throws IOException, ServletException;
}
