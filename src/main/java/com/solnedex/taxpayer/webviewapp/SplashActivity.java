/*
 * Shows a splash layout for three seconds, then routes once. On the first launch, when the welcome
 * flag still has its default of true, it clears the flag and opens WelcomActivity; later launches
 * open LoginActivity. The splash then finishes itself.
 */
package com.solnedex.taxpayer.webviewapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 启动画面，是否导航
 * 
 */
public class SplashActivity extends Activity {
	private Context context;
	private MyApplication application;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Intent intent = new Intent(SplashActivity.this,
						WelcomActivity.class);
				context.startActivity(intent);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		context = this;
		this.application = (MyApplication) getApplication();
		// 启动画面显示3秒，首次启动进入引导页，否则进入登录页
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// getBoolean defaults to true, so a missing key counts as a first launch.
				if (application.getBoolean(
						MyApplication.SETTING_WELCOME_NAME, true)) {
					// The flag is cleared before the welcome screen opens, so even an interrupted
					// welcome is not shown again.
					application.putBoolean(
							MyApplication.SETTING_WELCOME_NAME, false);
					Intent intent = new Intent(SplashActivity.this,
							WelcomActivity.class);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(SplashActivity.this,
							LoginActivity.class);
					context.startActivity(intent);
				}
				finish();
			}
		}, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开启动画面后不再打开下一页
		handler.removeCallbacksAndMessages(null);
	}
}
