/*
 * Provides getBoolean and putBoolean over one private preferences file, webviewsetting, so
 * activities share flags through the Application instance.
 */
package com.solnedex.taxpayer.webviewapp;

import android.app.Application;
import android.content.SharedPreferences;

public class MyApplication extends Application {

	public static final String SETTING_WELCOME_NAME = "settingwelcomename";

	public static final String WEBVIEW_SETTING = "webviewsetting";

	public boolean getBoolean(String key, boolean defvalue) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				WEBVIEW_SETTING, MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, defvalue);
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				WEBVIEW_SETTING, MODE_PRIVATE);
		// commit writes the value before returning, so a getBoolean that follows already sees it.
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

}
