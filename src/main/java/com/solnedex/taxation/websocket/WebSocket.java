/*
 * Exposes one WebSocket connection to page script, always opened with the draft 75 protocol. Each
 * client callback becomes a call to the page function javacallWebSocketEvent(id, event, data),
 * with all three arguments quoted as JSON strings. That call is posted to the WebView's thread.
 * The page calls send, close and getId through the JavaScript interface. connect must succeed
 * before send is used.
 */
package com.solnedex.taxation.websocket;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_75;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;

/**
 * 交给页面 Js 的 Websocket 对象：连接，发送，关闭；
 * 连接的事件 (open, message, close, error) 通过
 * javacallWebSocketEvent(id, 事件, 数据) 回调页面。
 */
public class WebSocket {

	public enum Draft {
		DRAFT75
	}

	private final WebView appView;
	private final String id;
	private final WebSocketClient client;

	/**
	 * The draft argument is not read; every client is built with Draft_75.
	 */
	public WebSocket(WebView appView, URI uri, Draft draft, String id) {
		this.appView = appView;
		this.id = id;
		// DRAFT75 是唯一支持的 draft
		this.client = new WebSocketClient(uri, new Draft_75()) {

			@Override
			public void onOpen(ServerHandshake handshake) {
				fireEvent("open", "");
			}

			@Override
			public void onMessage(String message) {
				fireEvent("message", message);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				// Only the reason reaches the page; the close code and the remote flag are
				// dropped.
				fireEvent("close", reason);
			}

			@Override
			public void onError(Exception e) {
				// String.valueOf turns a null exception message into the text "null", so the page
				// always gets a string.
				fireEvent("error", String.valueOf(e.getMessage()));
			}
		};
	}

	/**
	 * 建立连接，失败时抛出异常
	 */
	public void connect() throws IOException, InterruptedException {
		// connectBlocking waits for the handshake and returns false when it fails, which becomes
		// an IOException here.
		if (!client.connectBlocking()) {
			throw new IOException("WebSocket connection failed: " + client.getURI());
		}
	}

	@JavascriptInterface
	public void send(String text) {
		client.send(text);
	}

	@JavascriptInterface
	public void close() {
		// draft 75 has no closing handshake: closing the connection ends the socket
		client.getConnection().closeConnection(CloseFrame.NORMAL, "");
	}

	@JavascriptInterface
	public String getId() {
		return id;
	}

	private void fireEvent(String event, String data) {
		// JSONObject.quote escapes quotes and newlines, so each value is a valid JS string
		// literal; for example tax "due" plus a newline becomes "tax \"due\"\n".
		final String js = "javascript:javacallWebSocketEvent(" + JSONObject.quote(id)
				+ "," + JSONObject.quote(event) + "," + JSONObject.quote(data) + ")";
		// Client callbacks run on the socket's own thread, and loadUrl has to run on the WebView's
		// UI thread, so the call is posted.
		appView.post(new Runnable() {

			@Override
			public void run() {
				appView.loadUrl(js);
			}
		});
	}
}
