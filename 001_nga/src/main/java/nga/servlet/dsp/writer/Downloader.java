/*
 * Sends a result as a file download. It takes the content type and the attachment file name from
 * the result definition, then hands the output stream to the subclass's write with the result
 * object.
 */
package nga.servlet.dsp.writer;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import nga.servlet.ServiceInfo;
import nga.servlet.config.ResultInfo;

/**
 * 処理結果をファイルとしてダウンロードさせるライタの基底クラスです。
 * <p>
 * result要素の {@code content-type} 属性をコンテントタイプに（既定値は application/octet-stream）、
 * {@code file-name} 属性を添付ファイル名にします。
 * </p>
 */
public abstract class Downloader extends AbstractResultWriter {

    /* (非 Javadoc)
     * @see nga.servlet.dsp.writer.AbstractResultWriter#handleWrite(nga.servlet.ServiceInfo)
     */
    protected void handleWrite(ServiceInfo serviceInfo) throws IOException, ServletException {
        ResultInfo resultInfo = serviceInfo.getResultInfo();
        HttpServletResponse response = serviceInfo.getResponse();
        // Without a content-type attribute, the response is sent as application/octet-stream.
        response.setContentType(resultInfo.get("content-type", "application/octet-stream"));
        String fileName = resultInfo.get("file-name");
        if (fileName != null) {
            // With no file-name attribute, no Content-Disposition header is sent.
            response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        }
        // The headers are set before the output stream is obtained and written, because headers
        // cannot change once the body is committed.
        write(resultInfo, response.getOutputStream(), serviceInfo.getResultObject());
    }

    /**
     * ファイルの内容を出力します。
     * @param resultInfo リザルト情報。
     * @param outputStream 出力先。
     * @param resultObject 処理結果のオブジェクト。
     */
    protected abstract void write(ResultInfo resultInfo, ServletOutputStream outputStream, Object resultObject)
            throws IOException, ServletException;
}
