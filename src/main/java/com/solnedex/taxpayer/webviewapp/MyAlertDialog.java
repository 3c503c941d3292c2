/*
 * Builder only passes its context on to the platform AlertDialog.Builder and adds no behaviour.
 */
package com.solnedex.taxpayer.webviewapp;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 客户端的提示对话框，按钮回调调用方给出的监听器
 */
public class MyAlertDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
