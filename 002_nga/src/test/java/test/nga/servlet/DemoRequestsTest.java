/*
 * End-to-end checks of each demo request over HTTP against the shared embedded server that
 * DemoServer.start brings up once. Each test makes its own Client, so it has its own session, and
 * reads the XML answers with values, the trimmed texts of the root's child elements.
 */
package test.nga.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static test.nga.servlet.DemoServer.multipart;
import static test.nga.servlet.DemoServer.values;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import test.nga.servlet.DemoServer.Client;
import test.nga.servlet.DemoServer.Response;

/** Each request of the demo app, over HTTP, as a new user would try it. */
public class DemoRequestsTest {

	@BeforeClass
	public static void start() throws Exception {
		DemoServer.start();
	}

	@Test
	public void countUpKeepsThePagePerWindow() throws Exception {
		Client c = new Client();
		for (int i = 1; i <= 3; i++) {
			// Within one session and the default window the count goes 1, 2, 3.
			assertArrayEquals(new String[] { "" + i }, values(c.get("/test/countup.do").body));
		}
		// A new window id starts its own count at 1, and the default window keeps its own count,
		// going on to 4.
		assertArrayEquals(new String[] { "1" }, values(c.get("/test/countup.do?_nga.window.id=w2").body));
		assertArrayEquals(new String[] { "4" }, values(c.get("/test/countup.do").body));
	}

	@Test
	public void downloadWritesCsvOfTheRows() throws Exception {
		Response r = new Client().get("/test/download.do?text=abc");
		// Spaces are removed and case is lowered first, so the header's spacing and case don't
		// matter.
		assertEquals("text/csv;charset=utf-8", r.connection.getContentType().replace(" ", "").toLowerCase());
		assertEquals("attachment; filename=\"test.csv\"", r.connection.getHeaderField("Content-Disposition"));
		String[] lines = r.body.split("\r\n");
		// A header line and 100 rows numbered 0 to 99, each with the text parameter and today's
		// date as yyyy/MM/dd.
		assertEquals(101, lines.length);
		assertEquals("番号,テキスト,日付", lines[0]);
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		assertEquals("0,abc," + today, lines[1]);
		assertEquals("99,abc," + today, lines[100]);
	}

	@Test
	public void selectSetsTheTextToTheRowNum() throws Exception {
		Client c = new Client();
		// Selecting before any download in this session fails with 500; after one, index 42
		// answers 42.
		assertEquals(500, c.get("/test/select.do?list=3").status);
		c.get("/test/download.do?text=abc");
		assertArrayEquals(new String[] { "42" }, values(c.get("/test/select.do?list=42").body));
	}

	@Test
	public void secondListFollowsTheFirst() throws Exception {
		Client c = new Client();
		// The second list is the one for the first list's first entry; listupdate swaps it for the
		// entry at the given index.
		assertArrayEquals(new String[] { "[果物, 野菜, 魚]", "[いちご, りんご, おれんじ]" },
				values(c.get("/test/listinit.do").body));
		assertEquals("[きゃべつ, レタス]", values(c.get("/test/listupdate.do?list1=1").body)[1]);
		assertEquals("[鮪, 鰯, 秋刀魚, 鯛]", values(c.get("/test/listupdate.do?list1=2").body)[1]);
	}

	@Test
	public void findWritesTheMatchingRowsThroughTheJsp() throws Exception {
		Client c = new Client();
		String[] v = values(c.get("/test/find.do?key=01").body);
		assertEquals("01", v[0]);
		String[] rows = v[1].split("\\s+");
		// Key 01 matches the ten rows 010 to 019; an empty key answers an empty key and no rows.
		assertEquals(10, rows.length);
		assertEquals("010,AAAAAA010", rows[0]);
		assertEquals("019,AAAAAA019", rows[9]);
		assertArrayEquals(new String[] { "", "" }, values(c.get("/test/find.do?key=").body));
	}

	@Test
	public void treeWritesAllNodesAndTheOpenedNode() throws Exception {
		Client c = new Client();
		String tree = c.get("/test/tree.do").body;
		for (String name : new String[] { "食料", "肉", "牛", "豚", "鶏", "野菜", "きゃべつ", "にんじん", "魚", "刺身", "果物" }) {
			assertTrue(name, tree.contains("value=\"" + name + "\""));
		}
		// Opening node 10 writes it opened with its two leaf children.
		String fruit = c.get("/test/treeopen.do?tree=10").body;
		assertTrue(fruit, fruit.contains("<c node-id=\"10\"><n id=\"10\" value=\"果物\" leaf=\"false\" opened=\"true\">\n"
				+ "<n id=\"11\" value=\"りんご\" leaf=\"true\" opened=\"false\"/>\n"
				+ "<n id=\"12\" value=\"みかん\" leaf=\"true\" opened=\"false\"/>\n</n>"));
		// The leaf and opened attributes are stripped so only ids, values and nesting are checked:
		// 9 holds 13 and 14, and 14 holds 15 and 16.
		String sashimi = c.get("/test/treeopen.do?tree=9").body.replaceAll(" (leaf|opened)=\"\\w+\"", "");
		assertTrue(sashimi, sashimi.contains("<n id=\"9\" value=\"刺身\">\n<n id=\"13\" value=\"トロ\"/>\n"
				+ "<n id=\"14\" value=\"貝\">\n<n id=\"15\" value=\"貝柱\"/>\n<n id=\"16\" value=\"赤貝\"/>\n</n>\n</n>"));
	}

	@Test
	public void uploadSavesTheFilesAsSent() throws Exception {
		// 20000 bytes from a fixed seed, with CR LF across offsets 4095 and 4096 and a lone CR at
		// the end just before the part's own CRLF; the saved files must still match byte for byte.
		byte[] file1 = new byte[20000];
		new java.util.Random(1).nextBytes(file1);
		file1[4095] = '\r';
		file1[4096] = '\n';
		file1[file1.length - 1] = '\r';
		byte[] file2 = "line1\r\nline2\r\n".getBytes(StandardCharsets.UTF_8);
		byte[] body = multipart("XyZ", "text", null, "こんにちは".getBytes(StandardCharsets.UTF_8),
				"file1", "a.bin", file1, "file2", "b.txt", file2);
		// The answer gives the decoded text field, then the saved paths of both files.
		String[] v = values(new Client().send("/test/upload.do", "multipart/form-data; boundary=XyZ", body).body);
		assertEquals("こんにちは", v[0]);
		assertArrayEquals(file1, Files.readAllBytes(Paths.get(v[1])));
		assertArrayEquals(file2, Files.readAllBytes(Paths.get(v[2])));
	}
}
