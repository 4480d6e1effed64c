/*
 * Tests the HTTP helpers of XuanYuanActivity and NDKApplication and the AndroidURLConnection
 * behind Connector.open against a local HttpServer. The server records every request and answers
 * /echo with its body, /missing with 404 and any other path with a fixed two-line text. Each test
 * can then check both the reply as parsed and the request as sent.
 */
package com.tordetix.android.io;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;
import com.tordetix.android.Activity.XuanYuanActivity;
import com.tordetix.mango.ndk.NDKApplication;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.io.Connector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private HttpServer server;
	private String base;
	/** "METHOD URI X-Asked body" of each request the server got. */
	private final List<String> requests = new CopyOnWriteArrayList<String>();

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, read back into base once the server starts.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("X-Asked") + " " + body);
			String path = exchange.getRequestURI().getPath();
			// The fixed reply is 18 UTF-8 bytes: 9 for 第一行, 2 for \r\n, 5 for line2 and 2 for the
			// trailing \n\n.
			byte[] reply = (path.equals("/echo") ? "收到 " + body : "第一行\r\nline2\n\n").getBytes(UTF_8);
			exchange.getResponseHeaders().add("X-Test", "yes");
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void httpGetGivesTheBodyAsLines() throws IOException {
		// Lines are split on \n only, so the \r stays on the first line, and the blank trailing
		// lines are dropped.
		String[] lines = {"第一行\r", "line2"};
		assertArrayEquals(lines, XuanYuanActivity.httpGet(base + "/page"));
		assertArrayEquals(lines, NDKApplication.httpGet(base + "/page"));
		// Index 1 is NDKApplication's request; no X-Asked header was sent, so it records null.
		assertEquals("GET /page null ", requests.get(1));
	}

	@Test
	public void httpPostSendsTheBodyAndGivesTheReply() throws IOException {
		byte[] reply = NDKApplication.httpPost(base + "/echo", "数据".getBytes(UTF_8));
		assertEquals("收到 数据", new String(reply, UTF_8));
		assertEquals(List.of("POST /echo null 数据"), requests);
	}

	@Test
	public void failuresSurfaceAsIOException() {
		assertThrows(IOException.class, () -> XuanYuanActivity.httpGet(base + "/missing"));
		assertThrows(IOException.class, () -> NDKApplication.httpGet(base + "/missing"));
		assertThrows(IOException.class, () -> NDKApplication.httpPost(base + "/missing", new byte[1]));
		// A non-HTTP scheme is refused with IOException.
		assertThrows(IOException.class, () -> Connector.open("file:///etc/hosts"));
		// Nothing listens on port 1, so the connect failure surfaces as IOException.
		assertThrows(IOException.class, () -> NDKApplication.httpGet("http://127.0.0.1:1/page"));
	}

	@Test
	public void gettersConnectOnceAndCloseEndsTheConnection() throws IOException {
		AndroidURLConnection cn = (AndroidURLConnection) Connector.open(base + "/page?q=1");
		cn.setRequestProperty("X-Asked", "1");
		// The first getter connects, sending the header set above; later getters reuse that
		// response, so only one request is recorded.
		assertEquals("yes", cn.getHeaderField("X-Test"));
		assertEquals(200, cn.getResponseCode());
		assertEquals(18, cn.getLength());
		// Request properties can no longer be set once connected.
		assertThrows(IOException.class, () -> cn.setRequestProperty("X-Asked", "2"));
		assertEquals(List.of("GET /page?q=1 1 "), requests);

		cn.close();
		// Closing clears the URL parts and length, and after it the response code and both streams
		// throw.
		assertNull(cn.getURL());
		assertNull(cn.getQuery());
		assertNull(cn.getRequestMethod());
		assertNull(cn.getType());
		assertEquals(-1, cn.getPort());
		assertEquals(-1, cn.getLength());
		assertThrows(IOException.class, cn::getResponseCode);
		assertThrows(IOException.class, cn::openInputStream);
		assertThrows(IOException.class, cn::openOutputStream);
	}
}
