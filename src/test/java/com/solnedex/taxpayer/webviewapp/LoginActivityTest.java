/*
 * Covers LoginActivity: the WebView setup and bridges, tab highlighting, bottom bar visibility,
 * the error screen, and the calls the page makes. Those calls fill the login form, open the dialer
 * and download an APK. It also covers the exit dialog. Download completion is checked against a
 * shadowed DownloadManager whose query returns each request's destination. Each test starts a
 * fresh activity with setupActivity.
 */
package com.solnedex.taxpayer.webviewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnedex.taxation.websocket.WebSocketFactory;
import com.solnedex.taxpayer.webviewapp.view.TitleBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

/** The web screen, its bars, the page bridges and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginActivityTest.ShadowDownloadService.class)
public class LoginActivityTest {

	/**
	 * TABS, ICONS, PLAIN and HOVER are parallel arrays indexed by tab position.
	 */
	private static final int[] TABS = { R.id.ll_myservice, R.id.ll_publicservice,
			R.id.ll_lawdatabases, R.id.ll_settings };
	private static final int[] ICONS = { R.id.img_myservice, R.id.img_publicservice,
			R.id.img_lawdatabases, R.id.img_settings };
	private static final int[] PLAIN = { R.drawable.ico_01, R.drawable.ico_02,
			R.drawable.ico_03, R.drawable.ico_04 };
	private static final int[] HOVER = { R.drawable.ico_01_hover, R.drawable.ico_02_hover,
			R.drawable.ico_03_hover, R.drawable.ico_04_hover };

	/** Plays the download service: the query answers the downloads that it asks for with their local files. */
	@Implements(DownloadManager.class)
	public static class ShadowDownloadService extends ShadowDownloadManager {
		/**
		 * Treats each request's id as its position in enqueue order and returns one LOCAL_URI row
		 * per matching request.
		 */
		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			MatrixCursor cursor = new MatrixCursor(new String[] { DownloadManager.COLUMN_LOCAL_URI });
			// Null ids means the query set no filter, so every request is returned.
			long[] ids = ((ShadowDownloadManager.ShadowQuery) Shadow.extract(query)).getIds();
			for (long id = 0; id < getRequestCount(); id++) {
				// binarySearch needs ids sorted; a negative result means the id was not asked for.
				if (ids != null && Arrays.binarySearch(ids, id) < 0) {
					continue;
				}
				ShadowRequest request = Shadow.extract(getRequest(id));
				cursor.addRow(new Object[] { request.getDestination().toString() });
			}
			return cursor;
		}
	}

	private static LoginActivity login() {
		return Robolectric.setupActivity(LoginActivity.class);
	}

	private static WebView view(LoginActivity activity) {
		return activity.findViewById(R.id.webview);
	}

	private static ShadowWebView web(LoginActivity activity) {
		return shadowOf(view(activity));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A highlighted tab uses dh_hover and its hover icon. Every other tab uses dh_bg and its plain
	 * icon.
	 */
	private static void assertHighlighted(LoginActivity activity, int index) {
		for (int i = 0; i < TABS.length; i++) {
			View tab = activity.findViewById(TABS[i]);
			ImageView icon = activity.findViewById(ICONS[i]);
			assertEquals(i == index ? R.drawable.dh_hover : R.drawable.dh_bg,
					shadowOf(tab.getBackground()).getCreatedFromResId());
			assertEquals(i == index ? HOVER[i] : PLAIN[i],
					shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void loginPageLoadsWithBridgesAndBars() {
		LoginActivity activity = login();
		ShadowWebView web = web(activity);
		// The start page is /taxservice/home/login under whatever host the activity uses.
		assertTrue(web.getLastLoadedUrl().endsWith("/taxservice/home/login"));
		WebSettings settings = view(activity).getSettings();
		assertTrue(settings.getJavaScriptEnabled());
		assertTrue(settings.getAllowFileAccess());
		assertTrue(settings.getDomStorageEnabled());
		// The activity itself is the bridge page script reaches as wst.
		assertSame(activity, web.getJavascriptInterface("wst"));
		assertTrue(web.getJavascriptInterface("WebSocketFactory") instanceof WebSocketFactory);

		TitleBarView title = activity.findViewById(R.id.title_bar);
		// On the login page the title icon is visible and the title reads my_service.
		assertEquals(View.VISIBLE, title.getChildAt(0).getVisibility());
		assertEquals(activity.getString(R.string.my_service),
				((TextView) title.getChildAt(1)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.bottom_bar).getVisibility());
		assertHighlighted(activity, 0);
	}

	@Test
	public void tabClickHighlightsItAloneAndLoadsItsPage() {
		LoginActivity activity = login();
		String[] pages = { "/admin/main", "/admin/main2", "/admin/main3", "/admin/main4" };
		// Clicking from the last tab to the first makes every click change the highlight, since
		// tab 0 starts highlighted.
		for (int i = TABS.length - 1; i >= 0; i--) {
			activity.findViewById(TABS[i]).performClick();
			assertHighlighted(activity, i);
			assertTrue(web(activity).getLastLoadedUrl().endsWith("/taxservice" + pages[i]));
		}
	}

	@Test
	public void bottomBarHiddenOnlyOnLoginPages() {
		LoginActivity activity = login();
		WebViewClient client = web(activity).getWebViewClient();
		View bar = activity.findViewById(R.id.bottom_bar);
		// The client is called directly to act as a navigation. Idling applies any visibility
		// change it posted.
		client.shouldOverrideUrlLoading(view(activity), "http://127.0.0.1/taxservice/admin/main");
		idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		client.shouldOverrideUrlLoading(view(activity), "http://127.0.0.1/taxservice/home/login");
		idle();
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void loadErrorShowsErrorScreen() {
		LoginActivity activity = login();
		// Simulates a failed connection to the start page.
		web(activity).getWebViewClient().onReceivedError(view(activity), WebViewClient.ERROR_CONNECT,
				"refused", "http://127.0.0.1/taxservice/home/login");
		idle();
		Button exit = activity.findViewById(R.id.exit_btn);
		assertEquals(activity.getString(R.string.exit), exit.getText().toString());
		assertTrue(exit.hasOnClickListeners());
	}

	@Test
	public void startFunctionHandsVersionToPage() {
		LoginActivity activity = login();
		activity.startFunction();
		// The version reaches the page as a single-quoted JS string.
		assertEquals("javascript:javacalljswithargs('1.0')", web(activity).getLastLoadedUrl());
	}

	@Test
	public void makeCallOpensDialer() {
		LoginActivity activity = login();
		activity.makeCall("12366");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:12366", dial.getDataString());
	}

	@Test
	public void loginRemembersPasswordOnlyWhenAsked() {
		LoginActivity activity = login();
		// A first argument of "1" asks to remember the password. The expected URL shows that
		// quotes become \' and a backslash becomes \\.
		activity.setUsernameNPassword("1", "o'neil", "p\\w'd");
		activity.saveUsernameNPassword();
		LoginActivity next = login();
		next.getUsernameNPassword();
		assertEquals("javascript:javacallFillLoginForm('1','o\\'neil','p\\\\w\\'d')",
				web(next).getLastLoadedUrl());

		next.setUsernameNPassword("0", "zhang", "secret");
		next.saveUsernameNPassword();
		LoginActivity later = login();
		later.getUsernameNPassword();
		// With "0" the username is still kept, but the password comes back empty.
		assertEquals("javascript:javacallFillLoginForm('0','zhang','')", web(later).getLastLoadedUrl());
	}

	@Test
	public void downloadedApkOpensInInstaller() {
		LoginActivity activity = login();
		// The site root is derived from the start URL by removing /home/login.
		String site = web(activity).getLastLoadedUrl().replace("/home/login", "");
		DownloadManager manager = activity.getSystemService(DownloadManager.class);
		ShadowDownloadManager downloads = Shadow.extract(manager);
		// A URL outside that site queues no download.
		activity.downloadApk("http://127.0.0.1/taxapp.apk");
		assertEquals(0, downloads.getRequestCount());

		activity.downloadApk(site + "/taxapp.apk");
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(0));
		assertEquals(site + "/taxapp.apk", request.getUri().toString());
		// The file is saved as taxapp-taxpayer.apk under Download.
		assertTrue(request.getDestination().getPath().endsWith("/Download/taxapp-taxpayer.apk"));

		// a later download of another kind finishes first: only the app's own download opens
		manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/other.pdf"))
				.setDestinationUri(Uri.parse("file:///sdcard/other.pdf")));
		// Id 1 is the other download, which must not open the installer.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		idle();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(request.getDestination(), install.getData());
		// The installer intent points at the saved file with the APK MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void backKeyAsksBeforeExit() {
		LoginActivity activity = login();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// The negative button closes the dialog and keeps the activity running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}
}
