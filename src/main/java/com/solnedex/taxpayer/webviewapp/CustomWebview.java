/*
 * A WebView that adds nothing; its two-argument constructor lets layout XML inflate it.
 */
package com.solnedex.taxpayer.webviewapp;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * login_main 中显示业务页面的 WebView
 */
public class CustomWebview extends WebView {

	public CustomWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
