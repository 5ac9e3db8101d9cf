/*
 * Checks the framework rules the demo rests on, through the shared DemoServer over HTTP: parameter
 * parsing, checks and their messages, writers, forwarding, lifecycle logging, per-page locking,
 * history, config caching and locale charsets. Answers are read with values, root and target. The
 * server log is shared by every test in the JVM, so log checks look for this client's session id
 * or for fixed texts.
 */
package test.nga.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static test.nga.servlet.DemoServer.multipart;
import static test.nga.servlet.DemoServer.root;
import static test.nga.servlet.DemoServer.values;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import test.nga.servlet.DemoServer.Client;
import test.nga.servlet.DemoServer.Response;

/** The framework's rules and branches that the demo requests rest on, through the demo app over HTTP. */
public class FrameworkPathsTest {

	@BeforeClass
	public static void start() throws Exception {
		DemoServer.start();
	}

	/**
	 * The index-th e element anywhere in the answer, in document order.
	 */
	private static Element target(String xml, int index) throws Exception {
		return (Element) root(xml).getElementsByTagName("e").item(index);
	}

	@Test
	public void parametersAreParsedIntoTypedAndNestedProperties() throws Exception {
		Client c = new Client();
		// num comes back grouped as 1,234; zzz and _x, names with no property, are passed over and
		// the request still answers normally.
		String[] v = values(c.get("/test/show.do?num=1234&date=2024/05/06&text=t&zzz=1&_x=1").body);
		assertEquals("1,234", v[0]);
		assertEquals("2024/05/06", v[5]);
		// date.time sets the time property of date, and 0 is the epoch; the expected date is
		// formatted in this JVM's default zone, the JVM the server runs in.
		v = values(c.get("/test/show.do?date.time=0").body);
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(0)), v[5]);
		c.get("/test/find.do?key=01");
		// After find has stored the rows, list[0].name, with its brackets encoded, sets the name
		// of the first row only: 010 gets ZZZ and 011 is untouched.
		assertTrue(values(c.get("/test/find.do?key=01&list%5B0%5D.name=ZZZ").body)[1].startsWith("010,ZZZ\n011,AAAAAA011"));
		// Without the text parameter download fails with 500 and the log names the missing
		// parameter.
		assertEquals(500, c.get("/test/download.do").status);
		assertTrue(DemoServer.log().contains("Parameters missing from the request: text"));
		// a multipart form, as a plain one, gives the first value of a name
		byte[] two = multipart("M", "text", null, "first".getBytes(StandardCharsets.UTF_8), "text", null, new byte[] { 'x' });
		// Two parts named text give the first one's value.
		assertEquals("first", values(c.send("/test/show.do", "multipart/form-data; boundary=M", two).body)[3]);
	}

	@Test
	public void failedChecksWriteTheMessageAndTheEnteredValueAndSkipTheController() throws Exception {
		Client c = new Client();
		String ok = "/test/entry.do?text=ab1&name=xy&num=5&date=2024/05/06";
		// num 5 comes back as 6, so the controller ran.
		assertArrayEquals(new String[] { "ab1", "xy", "6", "2024/05/06" }, values(c.get(ok).body));
		String[][] cases = {
				{ "text=", "テキスト is required." }, { "name=", "A value is required." },
				{ "text=abcdef", "テキスト: \"abcdef\" is longer than 5 characters." },
				{ "name=abcdef", "\"abcdef\" is longer than 5 characters." },
				{ "text=ああ", "テキスト: \"ああ\" is longer than 5 bytes." }, { "name=ああ", "\"ああ\" is longer than 5 bytes." },
				{ "text=a-b", "テキスト: \"a-b\" has characters other than alnum." },
				{ "name=a-b", "\"a-b\" has characters other than alnum." },
				{ "num=x", "\"x\" is not a number." },
				{ "date=2024/13/06", "日付: \"2024/13/06\" is not a date of the form yyyy/MM/dd." } };
		String[] names = { "text", "name", "num", "date" };
		for (String[] t : cases) {
			String name = t[0].substring(0, t[0].indexOf('='));
			String value = t[0].substring(name.length() + 1);
			// Replaces just one parameter's value in the good request, leaving the other three
			// valid.
			String xml = c.get(ok.replaceFirst(name + "=[^&]*", t[0])).body;
			int i = java.util.Arrays.asList(names).indexOf(name);
			// The message appears both on the root and on the failing field's element, which
			// echoes the value as entered.
			assertEquals(t[1], root(xml).getAttribute("message"));
			assertEquals("true", root(xml).getAttribute("is-error"));
			assertEquals(t[1], target(xml, i).getAttribute("message"));
			assertEquals(value, target(xml, i).getTextContent());
			// Unless num itself failed, it stays 5: the failed check kept the controller from
			// adding 1.
			if (i != 2) {
				assertEquals(t[0], "5", target(xml, 2).getTextContent());
			}
		}
		// an empty value in a multipart form is entered as empty text
		byte[] form = multipart("M", "text", null, new byte[0], "name", null, new byte[] { 'x' }, "num", null,
				new byte[] { '5' }, "date", null, "2024/05/06".getBytes(StandardCharsets.UTF_8));
		// An empty text part counts as entered but empty, so the required check fires.
		String xml = c.send("/test/entry.do", "multipart/form-data; boundary=M", form).body;
		assertEquals("テキスト is required.", target(xml, 0).getAttribute("message"));
		assertEquals("", target(xml, 0).getTextContent());
		// list1 must be an index, so abc fails with an invalid-value message.
		xml = c.get("/test/listupdate.do?list1=abc").body;
		assertEquals("分類: invalid value: \"abc\"", target(xml, 0).getAttribute("message"));
	}

	@Test
	public void writersWriteInputAttributesFormatsAndResourceText() throws Exception {
		Client c = new Client();
		// The text carries markup, a ]]> and a %01 control character; it comes back as <a&b]]>
		// without the control character, intact both as text and as an attribute.
		String xml = c.get("/test/show.do?num=1&text=%3Ca%26b%5D%5D%3E%01&name=true&date=2024/05/06").body;
		assertEquals("番号", target(xml, 0).getAttribute("label"));
		// num=1 checks the radio of value 1 and not the one of value 2, and name=true checks the
		// checkbox, whose label is the text's value.
		assertEquals("radio", target(xml, 1).getAttribute("type"));
		assertEquals("1", target(xml, 1).getAttribute("value"));
		assertEquals("checked", target(xml, 1).getAttribute("checked"));
		assertEquals("2", target(xml, 2).getAttribute("value"));
		assertFalse(target(xml, 2).hasAttribute("checked"));
		assertEquals("<a&b]]>", target(xml, 3).getTextContent());
		assertEquals("checkbox", target(xml, 4).getAttribute("type"));
		assertEquals("true", target(xml, 4).getAttribute("value"));
		assertEquals("checked", target(xml, 4).getAttribute("checked"));
		assertEquals("<a&b]]>", target(xml, 4).getAttribute("label"));
		assertEquals("日付", target(xml, 5).getAttribute("label"));
		// num=2 and name=no flip both: the second radio is checked, and the checkbox has value
		// false and is unchecked.
		xml = c.get("/test/show.do?num=2&name=no").body;
		assertFalse(target(xml, 1).hasAttribute("checked"));
		assertEquals("checked", target(xml, 2).getAttribute("checked"));
		assertEquals("false", target(xml, 4).getAttribute("value"));
		assertFalse(target(xml, 4).hasAttribute("checked"));
		assertEquals("code", target(c.get("/test/entry.do?text=a&name=b&num=1&date=").body, 0).getAttribute("class"));
	}

	@Test
	public void forwardsToTheJspUnlessThereIsAnError() throws Exception {
		Client c = new Client();
		// Without an error the JSP writes num plus 1; a bad num skips it, and the answer is a c
		// element with is-error.
		assertEquals("42", root(c.get("/test/count.do?num=41").body).getTextContent().trim());
		Element e = root(c.get("/test/count.do?num=abc").body);
		assertEquals("c", e.getTagName());
		assertEquals("true", e.getAttribute("is-error"));
	}

	@Test
	public void adaptersLogTheLifecycleAndTurnExceptionsIntoErrors() throws Exception {
		Client c = new Client();
		// The first request creates the session whose id prefixes this client's log lines.
		c.get("/test/count.do?num=1");
		String id = c.sessionId();
		// An unknown request and an empty tree id both end as 500 and are logged as exceptions.
		assertEquals(500, c.get("/test/nosuch.do").status);
		assertEquals(500, c.get("/test/treeopen.do?tree=").status);
		String log = DemoServer.log();
		assertTrue(log.contains("conga: init"));
		for (String line : new String[] { "sessionCreated by /test/count.do", "begin: /test/count.do",
				"exec-s:/test/count.do (test.nga.servlet.TestController.countup)",
				"exec-e:/test/count.do (test.nga.servlet.TestController.countup)",
				"fwd   :/test/count.do -> /test/count.jsp", "end:   /test/count.do",
				"exception: /test/nosuch.do", "exception: /test/treeopen.do" }) {
			// Matching on the session id keeps other tests' lines in the shared log out of this
			// check.
			assertTrue(line, log.contains(id + ": " + line));
		}
		assertTrue(log.contains("ConfigurationException: Request not found: /test/nosuch.do"));
		assertTrue(log.contains("NullPointerException"));
		// each thread's adapters are initialised before they serve a request
		Matcher m = Pattern.compile("([^:\\s]+): conga: (init|\\S+: begin:)").matcher(log);
		Set<String> initialised = new HashSet<String>();
		while (m.find()) {
			if (m.group(2).equals("init")) {
				initialised.add(m.group(1));
			} else {
				assertTrue(m.group(1), initialised.contains(m.group(1)));
			}
		}
	}

	@Test
	public void concurrentRequestsRunOneAtATimePerPageAndWriteTheirOwnValues() throws Exception {
		Client shared = new Client();
		shared.get("/test/countup.do?_nga.window.id=C");
		ExecutorService pool = Executors.newFixedThreadPool(8);
		try {
			List<Future<List<String>>> answers = new ArrayList<Future<List<String>>>();
			for (int t = 0; t < 8; t++) {
				String text = "t" + t;
				// Each of 8 threads sends 150 count-ups to the shared window and, between them, a
				// show in its own session that must echo its own text, so answers don't leak
				// across sessions.
				answers.add(pool.submit(() -> {
					Client own = new Client();
					List<String> counts = new ArrayList<String>();
					for (int i = 0; i < 150; i++) {
						counts.add(values(shared.get("/test/countup.do?_nga.window.id=C").body)[0]);
						assertEquals(text, values(own.get("/test/show.do?text=" + text).body)[3]);
					}
					return counts;
				}));
			}
			Set<String> counts = new HashSet<String>();
			for (Future<List<String>> f : answers) {
				counts.addAll(f.get());
			}
			// 1200 different counts, 2 to 1201, means no two requests saw the same count: each
			// count-up on the page ran alone.
			assertEquals(1200, counts.size());
		} finally {
			pool.shutdown();
		}
	}

	@Test
	public void historyOfAnIncludedModuleRequestKeepsTheKeys() throws Exception {
		Client c = new Client();
		// Trace: 01, 02, 01, 03 gives 03, 01, 02, with the repeated key moving up instead of
		// appearing twice; the common module's path reads the same history.
		for (String key : new String[] { "01", "02", "01", "03" }) {
			c.get("/test/find.do?key=" + key);
		}
		assertArrayEquals(new String[] { "03", "01", "02" }, values(c.get("/test/history.do").body));
		assertArrayEquals(new String[] { "03", "01", "02" }, values(c.get("/common/history.do").body));
	}

	@Test
	public void busyPageAnswersAtOnceWhenNotAsyncAndWaitsOtherwise() throws Exception {
		Client c = new Client();
		c.get("/test/countup.do?_nga.window.id=L");
		byte[] body = multipart("B", "text", null, new byte[2000]);
		try (Socket s = new Socket("localhost", DemoServer.port)) {
			OutputStream out = s.getOutputStream();
			// A POST to window L over a raw socket sends only 100 bytes of its body and then
			// stalls, so that request holds page L.
			out.write(("POST /test/show.do?_nga.window.id=L HTTP/1.1\r\nHost: localhost\r\nCookie: " + c.cookie
					+ "\r\nContent-Type: multipart/form-data; boundary=B\r\nContent-Length: " + body.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(body, 0, 100);
			out.flush();
			Thread.sleep(500);
			// With _nga.async=false a request to the busy page gets an empty c element at once;
			// only the text after the XML declaration is compared.
			String busy = c.get("/test/countup.do?_nga.window.id=L&_nga.async=false").body;
			assertEquals("<c></c>", busy.substring(busy.indexOf("?>") + 2).trim());
			CompletableFuture<Response> waiting = CompletableFuture.supplyAsync(() -> {
				try {
					return c.get("/test/countup.do?_nga.window.id=L");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			Thread.sleep(500);
			// A plain request waits instead and is still pending after half a second.
			assertFalse(waiting.isDone());
			// Sending the rest lets the POST finish, and reading its answer to the end makes sure
			// it has.
			out.write(body, 100, body.length - 100);
			out.flush();
			InputStream in = s.getInputStream();
			while (in.read() != -1) {
			}
			// show doesn't count, so the waiting count-up goes from 1 to 2.
			assertArrayEquals(new String[] { "2" }, values(waiting.get().body));
		}
	}

	@Test
	public void moduleConfigIsReadOnceAndKept() throws Exception {
		Client c = new Client();
		c.get("/test/countup.do");
		Path config = DemoServer.WEBAPP.resolve("test/conf/request-config.xml");
		byte[] saved = Files.readAllBytes(config);
		// The config was read by the first request, so a broken file doesn't stop the second,
		// which answers 2; finally restores the file in the shared copy.
		Files.write(config, "<broken".getBytes(StandardCharsets.UTF_8));
		try {
			assertArrayEquals(new String[] { "2" }, values(c.get("/test/countup.do").body));
		} finally {
			Files.write(config, saved);
		}
	}

	@Test
	public void charsetOfTheUserLocaleDecodesTheParameters() throws Exception {
		Client c = new Client();
		String form = "application/x-www-form-urlencoded";
		byte[] sjis = "text=%82%A0".getBytes(StandardCharsets.US_ASCII);
		// With Accept-Language ja the percent-decoded bytes are read in that locale's charset and
		// give あ; with en the UTF-8 bytes give the same character.
		assertEquals("あ", values(c.send("/test/show.do", form, sjis, "Accept-Language", "ja").body)[3]);
		byte[] utf8 = "text=%E3%81%82".getBytes(StandardCharsets.US_ASCII);
		assertEquals("あ", values(c.send("/test/show.do", form, utf8, "Accept-Language", "en").body)[3]);
	}
}
