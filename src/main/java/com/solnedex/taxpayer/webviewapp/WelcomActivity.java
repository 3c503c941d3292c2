/*
 * Shows the activity_welcome layout. Pressing btn_enter starts LoginActivity and closes this
 * screen.
 */
package com.solnedex.taxpayer.webviewapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 引导页，首次启动时显示
 */
public class WelcomActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomActivity.this, LoginActivity.class));
				// Finishing removes the guide from the back stack, so Back from login does not
				// return to it.
				finish();
			}
		});
	}
}
