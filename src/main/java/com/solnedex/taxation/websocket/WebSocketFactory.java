/*
 * Exposes WebSocket creation to page scripts through a WebView JavaScript interface. Each call
 * builds a WebSocket bound to the shared WebView, the parsed URI, the draft and a generated id,
 * then connects it. It returns null when URI parsing, construction or connect throws.
 */
package com.solnedex.taxation.websocket;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.net.URI;
import java.util.Random;

/**
 * 
 * 此Websocket工厂方法，主要实现，给WebView<br />
 * 加上 JavaScriptInferface, 方便Js， 通过此处创建的<br />
 * 对象来完成Websocket的连接，保持，发送，及关闭;
 */
public class WebSocketFactory {

	WebView appView;
	
	public WebSocketFactory(WebView appView) {
		this.appView = appView;
	}

	/**
	 * 创建Websocket连接
	 * 此时WebSocket使用draft 75
	 */
	@JavascriptInterface
	public WebSocket getInstance(String url) {
		return getInstance(url, WebSocket.Draft.DRAFT75);
	}
	
	/**
	 * 按指定draft创建Websocket连接，连接失败时返回null
	 * @param url
	 * @param draft
	 * @return
	 */
	@JavascriptInterface
	public WebSocket getInstance(String url, WebSocket.Draft draft) {
		
		WebSocket webSocket = null;
		boolean failed = false;
		try {
			webSocket = new WebSocket(appView, new URI(url), draft, getRandonUniqueId());
			webSocket.connect();
		} catch (Exception e) {
			failed = true;
		}
		return (failed ? null : webSocket);
	}
	
	private String getRandonUniqueId() {
		// Ids take the form WEBSOCKET.0 through WEBSOCKET.99.
		return "WEBSOCKET." + new Random().nextInt(100);
	}
}
