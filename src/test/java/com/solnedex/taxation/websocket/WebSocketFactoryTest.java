/*
 * Runs the page's socket bridge against a real draft 75 server bound to 127.0.0.1. The factory is
 * taken from the WebView that LoginActivity registers it on. Events only reach the page once the
 * main looper runs the tasks posted from the socket thread. awaitEvent drives that looper while
 * waiting. The server's callbacks report back through a blocking queue.
 */
package com.solnedex.taxation.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.solnedex.taxpayer.webviewapp.LoginActivity;
import com.solnedex.taxpayer.webviewapp.R;

import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_75;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The page's WebSocket bridge against a draft-75 server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketFactoryTest {

	/**
	 * Filled on the server's threads and read by the test with timed polls, so a missing message
	 * fails after 5 seconds instead of hanging.
	 */
	private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
	private WebSocketServer server;
	private ShadowWebView page;
	private WebSocketFactory factory;

	/**
	 * Binds an ephemeral port and releases it at once. The port is then free for the server or, in
	 * the failure test, has nothing listening on it.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Before
	public void setUp() throws Exception {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		page = shadowOf((WebView) activity.findViewById(R.id.webview));
		// This is the object the activity registered under the name page script uses, so the test
		// exercises the same instance the page would.
		factory = (WebSocketFactory) page.getJavascriptInterface("WebSocketFactory");
	}

	@After
	public void tearDown() throws Exception {
		// The failure test never creates a server, so it stays null.
		if (server != null) {
			server.stop();
		}
	}

	/** Runs the UI thread's tasks one by one until the page has been handed an event with this part. */
	private String awaitEvent(String part) throws InterruptedException {
		// Events are posted to the main looper from the client thread. The loop runs queued tasks
		// one at a time and sleeps briefly when the queue is empty, waiting for the next post. It
		// gives up after 5 seconds.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < deadline) {
			String url = page.getLastLoadedUrl();
			// Only the last loaded URL is checked. Matching on a part that includes the quoted id
			// keeps events for other sockets from matching.
			if (url.startsWith("javascript:javacallWebSocketEvent(") && url.contains(part)) {
				return url;
			}
			if (looper.isIdle()) {
				Thread.sleep(10);
			} else {
				looper.runOneTask();
			}
		}
		throw new AssertionError("no event with " + part + ", last: " + page.getLastLoadedUrl());
	}

	@Test
	public void socketSendsReceivesAndCloses() throws Exception {
		server = new WebSocketServer(new InetSocketAddress("127.0.0.1", freePort()),
				Collections.<Draft>singletonList(new Draft_75())) {
			public void onOpen(org.java_websocket.WebSocket conn, ClientHandshake handshake) {
			}

			public void onMessage(org.java_websocket.WebSocket conn, String message) {
				received.add(message);
			}

			public void onClose(org.java_websocket.WebSocket conn, int code, String reason, boolean remote) {
				received.add("closed");
			}

			public void onError(org.java_websocket.WebSocket conn, Exception ex) {
			}
		};
		server.start();
		WebSocket socket = null;
		// server.start returns before the server is listening, and getInstance returns null when
		// the connection fails, so the test retries up to 50 times.
		for (int i = 0; i < 50 && socket == null; i++) {
			socket = factory.getInstance("ws://127.0.0.1:" + server.getPort() + "/");
		}
		assertNotNull(socket);
		// Quoted the same way fireEvent quotes it, so the id can be matched inside the generated
		// URL.
		String id = JSONObject.quote(socket.getId());
		awaitEvent(id + ",\"open\"");

		socket.send("申报 'ok'");
		// Confirms the text reaches the server unchanged, including the non-ASCII characters and
		// quotes.
		assertEquals("申报 'ok'", received.poll(5, TimeUnit.SECONDS));

		server.connections().iterator().next().send("tax \"due\"\n");
		// Traces the escaping: the quotes become \" and the newline becomes \n inside the third
		// argument.
		assertEquals("javascript:javacallWebSocketEvent(" + id + ",\"message\",\"tax \\\"due\\\"\\n\")",
				awaitEvent(id + ",\"message\""));

		socket.close();
		awaitEvent(id + ",\"close\"");
		// the server has dropped the connection too, so stopping it can't race its close
		assertEquals("closed", received.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void failedConnectionGivesNullAndAnError() throws Exception {
		// The freed port has nothing listening, so the connection fails and getInstance gives
		// null.
		assertNull(factory.getInstance("ws://127.0.0.1:" + freePort() + "/"));
		// Even though no socket is returned, an error event still reaches the page.
		awaitEvent(",\"error\",");
	}
}
