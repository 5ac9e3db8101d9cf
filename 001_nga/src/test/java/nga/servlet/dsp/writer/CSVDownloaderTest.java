/*
 * Checks CSVDownloader's quoting: csv builds a module, a result carrying the quote-type and one
 * column named text, writes the rows into an in-memory ServletOutputStream and decodes the bytes
 * as UTF-8.
 */
package nga.servlet.dsp.writer;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

import nga.servlet.config.ModuleInfo;
import nga.servlet.config.ResultInfo;
import nga.servlet.config.TargetInfo;

import org.junit.Test;

public class CSVDownloaderTest {

	public static class Row {
		private final String text;

		Row(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}

	/** The CSV of one column "text" of the rows, written with the quote type. */
	private static String csv(String quoteType, String... texts) throws Exception {
		ModuleInfo module = new ModuleInfo("/t", '@');
		ResultInfo result = new ResultInfo(module);
		result.put("quote-type", quoteType);
		TargetInfo column = new TargetInfo(module);
		column.put("name", "text");
		result.getTargetInfoList().add(column);
		List<Row> rows = new ArrayList<Row>();
		for (String text : texts) {
			rows.add(new Row(text));
		}
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The stream is written synchronously, so isReady is always true and the write listener is
		// ignored.
		new CSVDownloader().write(result, new ServletOutputStream() {
			public void write(int b) {
				bytes.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		}, rows);
		return bytes.toString("UTF-8");
	}

	@Test
	public void quotesTextThatNeedsItAndDoublesItsQuotes() throws Exception {
		// With AUTO only fields holding a comma, a quote or a line feed are quoted, inner quotes
		// are doubled, the embedded line feed stays inside the quotes, and every row ends in CRLF.
		assertEquals("plain\r\n\"a,b\"\r\n\"say \"\"hi\"\"\"\r\n\"two\nlines\"\r\n",
				csv("AUTO", "plain", "a,b", "say \"hi\"", "two\nlines"));
		assertEquals("\"say \"\"hi\"\"\"\r\n", csv("STRING", "say \"hi\""));
	}
}
