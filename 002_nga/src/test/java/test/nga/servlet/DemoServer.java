/*
 * Runs the demo web app for tests: start copies src/main/webapp into target/test-webapp, serves it
 * from an embedded Jetty on a free local port and sends its log to an in-memory buffer. start is
 * synchronized and returns at once when port is set, so all test classes in a JVM share one
 * server, and port must be set before any Client sends. values and root read XML answers,
 * multipart builds form bodies, and a Client keeps the last session cookie it was given, standing
 * for one browser session.
 */
package test.nga.servlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.log.StdErrLog;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The demo web app (a copy of src/main/webapp: its web.xml, config and JSPs) in an embedded Jetty,
 * started once for all tests, with the servlet log kept in memory; and a client with a cookie jar.
 */
class DemoServer {
	/**
	 * Tests may edit files here, such as a module config, without touching the sources.
	 */
	static final Path WEBAPP = Paths.get("target", "test-webapp");
	/**
	 * Holds the whole server log for the JVM's life; log() returns all of it, so checks must pick
	 * out their own lines.
	 */
	private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
	static int port;

	static synchronized void start() throws Exception {
		if (port != 0) {
			return;
		}
		Path src = Paths.get("src", "main", "webapp");
		try (Stream<Path> files = Files.walk(src)) {
			// Files.walk yields a folder before its contents, so each folder exists before files
			// are copied into it; the method reference lets the stream drive a for-each.
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = WEBAPP.resolve(src.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					// Replacing lets a new run overwrite an earlier copy, including files a test
					// changed.
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// Port 0 lets the system pick a free port, which is read back from the connector once the
		// server has started.
		Server server = new Server(new InetSocketAddress("localhost", 0));
		WebAppContext context = new WebAppContext(WEBAPP.toString(), "/");
		// Classes are looked up in the parent loader first, so the web app runs the classes of the
		// test classpath.
		context.setParentLoaderPriority(true);
		context.setConfigurations(new Configuration[] { new AnnotationConfiguration(), new WebInfConfiguration(),
				new WebXmlConfiguration(), new JettyWebXmlConfiguration() });
		StdErrLog log = new StdErrLog("demo");
		// Autoflush makes each log line readable through log() as soon as it is written.
		log.setStdErrStream(new PrintStream(LOG, true, "UTF-8"));
		context.setLogger(log);
		server.setHandler(context);
		server.start();
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	static synchronized String log() {
		return new String(LOG.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The texts of the elements directly under the root of a well-formed XML answer. */
	static String[] values(String xml) throws Exception {
		Element root = root(xml);
		List<String> list = new ArrayList<String>();
		// Only direct child elements count; text between them is skipped and each element's text
		// is trimmed.
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add(n.getTextContent().trim());
			}
		}
		return list.toArray(new String[0]);
	}

	static Element root(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	/**
	 * nameFileBytes holds triples of field name, file name or null, and content bytes; a file name
	 * adds a filename and an octet-stream type. Each part ends with CRLF before the next boundary,
	 * and the closing boundary ends the body.
	 */
	static byte[] multipart(String boundary, Object... nameFileBytes) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < nameFileBytes.length; i += 3) {
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nameFileBytes[i] + "\""
					+ (nameFileBytes[i + 1] != null ? "; filename=\"" + nameFileBytes[i + 1]
							+ "\"\r\nContent-Type: application/octet-stream" : "") + "\r\n\r\n";
			byte[] b = (byte[]) nameFileBytes[i + 2];
			out.write(head.getBytes(StandardCharsets.UTF_8), 0, head.length());
			out.write(b, 0, b.length);
			out.write('\r');
			out.write('\n');
		}
		byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
		out.write(end, 0, end.length);
		return out.toByteArray();
	}

	static class Response {
		int status;
		String body;
		HttpURLConnection connection;
	}

	/** An HTTP client that keeps the session cookie, as a browser does. */
	static class Client {
		String cookie;

		Response get(String path, String... headers) throws IOException {
			return send(path, null, null, headers);
		}

		Response send(String path, String contentType, byte[] body, String... headers) throws IOException {
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
			if (cookie != null) {
				c.setRequestProperty("Cookie", cookie);
			}
			for (int i = 0; i < headers.length; i += 2) {
				c.setRequestProperty(headers[i], headers[i + 1]);
			}
			if (body != null) {
				// Writing a body turns the request into a POST.
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", contentType);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body);
				}
			}
			Response r = new Response();
			// getResponseCode sends the request and reads the status before the headers and body
			// are read.
			r.status = c.getResponseCode();
			r.connection = c;
			String setCookie = c.getHeaderField("Set-Cookie");
			if (setCookie != null) {
				// Keeps only the name=value before the first ';', which is what the Cookie header
				// sends back.
				cookie = setCookie.substring(0, setCookie.indexOf(';'));
			}
			// The error stream serves status 400 and up, where getInputStream throws; it can be
			// null, hence the check in the loop.
			try (InputStream in = r.status < 400 ? c.getInputStream() : c.getErrorStream()) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; in != null && (n = in.read(buf)) > 0;) {
					b.write(buf, 0, n);
				}
				r.body = new String(b.toByteArray(), StandardCharsets.UTF_8);
			}
			return r;
		}

		/** The session id as the servlet log shows it. */
		String sessionId() {
			// Takes the text between '=' and the last '.', so "s=abc.x" gives "abc"; the cookie
			// must hold a '.'.
			return cookie.substring(cookie.indexOf('=') + 1, cookie.lastIndexOf('.'));
		}
	}
}
