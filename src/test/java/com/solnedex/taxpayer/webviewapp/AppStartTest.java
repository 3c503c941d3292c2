/*
 * Drives app start the way the launcher does. It checks the splash screen's name text, the delay
 * before it hands off, where it hands off on the first and later launches, and that leaving early
 * starts nothing. It also covers the guide page's enter button. The first-launch flag lives in
 * MyApplication.
 */
package com.solnedex.taxpayer.webviewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Launch and the guide page; firstLaunchOpensGuidePage is also the README's start. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** Starts the manifest's launcher activity as the home screen would, and returns the next screen. */
	private Intent launchAndWait() throws Exception {
		// The activity is resolved from the manifest's launcher entry, so a test fails if that
		// entry changes.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(main, 0);
		Activity splash = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
				.setup().get();
		// The first child of the first child of the content root must be a TextView showing
		// app_name.
		TextView name = (TextView) ((ViewGroup) ((ViewGroup) splash
				.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(splash.getString(R.string.app_name), name.getText().toString());

		// At 2900 ms nothing has started yet. Another 100 ms then starts the next screen and
		// finishes the splash, so the delay lies between 2900 and 3000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println(splash.getLocalClassName() + " opened " + next.getComponent().getShortClassName());
		return next;
	}

	@Test
	public void firstLaunchOpensGuidePage() throws Exception {
		assertEquals(WelcomActivity.class.getName(), launchAndWait().getComponent().getClassName());
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// The default passed is true, so reading false shows the first launch wrote the flag.
		assertFalse(app.getBoolean(MyApplication.SETTING_WELCOME_NAME, true));
	}

	@Test
	public void laterLaunchOpensLogin() throws Exception {
		((MyApplication) RuntimeEnvironment.getApplication())
				.putBoolean(MyApplication.SETTING_WELCOME_NAME, false);
		assertEquals(LoginActivity.class.getName(), launchAndWait().getComponent().getClassName());
	}

	@Test
	public void leavingSplashEarlyOpensNothing() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Back is pressed and the splash is destroyed before the delay ends. Idling past 3000 ms
		// then shows the pending start was dropped.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void guideButtonOpensLogin() {
		WelcomActivity welcome = Robolectric.setupActivity(WelcomActivity.class);
		Button enter = welcome.findViewById(R.id.btn_enter);
		// Checks the button's text before clicking it.
		assertEquals(welcome.getString(R.string.enter), enter.getText().toString());
		enter.performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
