/*
 * Checks the crash-dump upload against a local HTTP server whose handler queues each request's
 * path and body. The system property mango.dump.server points the app at that server, and
 * writeDump places a crash record and a dump file in the app's data path before postDumpFile is
 * called. The posted body is then read back field by field. Version 2 goes to dumpupload_z with a
 * plain text header and a gzipped dump, while versions 1 and 3 go to dumpupload with writeUTF
 * fields, and only 3 gzips the dump.
 */
package com.tordetix.mango.ndk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.tordetix.android.Activity.XuanYuanActivity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DumpUploadTest {
	private HttpServer server;
	/**
	 * Filled on the server's thread and polled with a timeout, since an upload may land after
	 * postDumpFile returns.
	 */
	private final BlockingQueue<Map.Entry<String, byte[]>> uploads = new LinkedBlockingQueue<Map.Entry<String, byte[]>>();
	/**
	 * Filled from Random(1) at setup, so the dump is the same on every run and unlike any text.
	 */
	private final byte[] dump = new byte[1000];
	private NDKApplication app;

	@Before
	public void start() throws IOException {
		// Port 0 lets the system pick a free port, read back below to build the property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			// Queued only after the response is closed, so a polled entry means the whole request
			// was answered.
			uploads.add(Map.entry(exchange.getRequestURI().getPath(), body));
		});
		server.start();
		System.setProperty("mango.dump.server", "http://127.0.0.1:" + server.getAddress().getPort());
		// Building the activity sets NDKApplication.instance, which the next line reads.
		Robolectric.buildActivity(XuanYuanActivity.class).setup();
		app = (NDKApplication) NDKApplication.instance;
		new Random(1).nextBytes(dump);
	}

	@After
	public void stop() {
		server.stop(0);
		// Cleared so later tests do not post to a server that has stopped.
		System.clearProperty("mango.dump.server");
	}

	/** Writes dumpFile.dat (id, name, log) and NAME.dmp where the crash handler leaves them. */
	private void writeDump(int id, String name, String log) throws IOException {
		// Record layout: int id, the name with writeUTF's two-byte length, then the log's UTF-8
		// bytes to the end with no length of their own.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(app.mLocalDataPath, "dumpFile.dat")));
		out.writeInt(id);
		out.writeUTF(name);
		out.write(log.getBytes(UTF_8));
		out.close();
		Files.write(new File(app.mLocalDataPath, name + ".dmp").toPath(), dump);
	}

	/** Reads the dump length, the dump, the log length, the id and the log. */
	private void assertTail(DataInputStream in, boolean zipped, int id, String log) throws IOException {
		byte[] sent = in.readNBytes(in.readInt());
		assertArrayEquals(dump, zipped ? new GZIPInputStream(new ByteArrayInputStream(sent)).readAllBytes() : sent);
		// The length counts the four-byte id with the log: "log1" gives 8, and the four Chinese
		// characters, three UTF-8 bytes each, give 16.
		assertEquals(4 + log.getBytes(UTF_8).length, in.readInt());
		assertEquals(id, in.readInt());
		assertArrayEquals(log.getBytes(UTF_8), in.readAllBytes());
	}

	@Test
	public void version2PostsTheGzippedDumpToDumpuploadZ() throws Exception {
		writeDump(0x12345678, "crash", "崩溃日志");
		app.postDumpFile("xuanyuan", "1.0", "ch01", 2);
		Map.Entry<String, byte[]> upload = uploads.poll(10, SECONDS);
		assertEquals("/BreakpadServer/dumpupload_z", upload.getKey());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(upload.getValue()));
		// Version 2's header has no length prefixes: the leading pipdump02, app name, version,
		// channel, serial and dump name run together as bytes.
		byte[] head = ("pipdump02xuanyuan1.0ch01" + NDKApplication.mSerial + "crash").getBytes();
		assertArrayEquals(head, in.readNBytes(head.length));
		assertTail(in, true, 0x12345678, "崩溃日志");
		// A sent dump removes its record file, so the second call finds nothing and posts nothing
		// within two seconds.
		assertFalse(new File(app.mLocalDataPath, "dumpFile.dat").exists());

		app.postDumpFile("xuanyuan", "1.0", "ch01", 2);
		assertNull(uploads.poll(2, SECONDS));
	}

	@Test
	public void versions1And3PostTheFieldsToDumpupload() throws Exception {
		for (int version : new int[] {1, 3}) {
			writeDump(version, "crash" + version, "log" + version);
			app.postDumpFile("xuanyuan", "1.0", "ch01", version);
			Map.Entry<String, byte[]> upload = uploads.poll(10, SECONDS);
			assertEquals("/BreakpadServer/dumpupload", upload.getKey());
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(upload.getValue()));
			// Nine bytes: pipdump0 and the version digit.
			assertEquals("pipdump0" + version, new String(in.readNBytes(9), UTF_8));
			for (String field : new String[] {"xuanyuan", "1.0", "ch01", NDKApplication.mSerial, "crash" + version}) {
				assertEquals(field, in.readUTF());
			}
			assertTail(in, version == 3, version, "log" + version);
		}
	}
}
