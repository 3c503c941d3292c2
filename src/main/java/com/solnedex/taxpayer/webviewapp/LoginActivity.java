/*
 * Hosts the web login and service pages in a WebView and bridges them to native features. onCreate
 * configures the WebView and registers this activity as the "wst" interface alongside a
 * WebSocketFactory. It then watches navigation: each load shows the bottom bar, login pages hide
 * it, and load errors swap in an error layout, all through MyHandler messages on the main thread.
 * Script calls for version, dialing and credentials are posted to the UI thread; the set, save and
 * fill calls share the isMemory, name and password fields. downloadApk enqueues an installer
 * download, and its completion broadcast opens the package installer.
 */
package com.solnedex.taxpayer.webviewapp;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnedex.taxation.websocket.WebSocketFactory;
import com.solnedex.taxpayer.webviewapp.view.TitleBarView;

import java.lang.ref.WeakReference;

/**
 * 授权与登录
 * 
 */
public class LoginActivity extends FragmentActivity {

	private static final String TAG = LoginActivity.class.getSimpleName();

	private static final String APP_URL = "http://203.0.113.10:9300/taxservice";
	private static final String APP_LOGOUT_POST = "login";
	private CustomWebview mWebView;
	private TitleBarView mTitleBar;

	/**
	 * Remember-password flag, YES or NO, shared with name and password by setUsernameNPassword,
	 * saveUsernameNPassword and getUsernameNPassword.
	 */
	private String isMemory = "";
	static String name;
	static String password;
	private static final String NO = "0";
	private static final String YES = "1";

	/**
	 * SharedPreferences file holding the keys name, password and isMemory.
	 */
	private String FILE = "saveNSRUserNamePwd";
	private SharedPreferences sp = null;

	private LinearLayout bottom_bar, LL_myservice, LL_publicservice,
			LL_lawdatabases, LL_settings;
	private ImageView img_myservice, img_publicservice, img_lawdatabases,
			img_settings;

	private MyHandler handler;

	private Button exit_btn;

	private DownloadManager manager;
	private DownloadCompleteReceiver receiver;
	/**
	 * Id of the most recently enqueued download, compared against each completion broadcast; it
	 * stays -1 until downloadApk runs.
	 */
	private long downloadId = -1;

	private static final String FILE_NAME = "taxapp-taxpayer.apk";

	/**
	 * Turns WebViewClient callbacks into UI changes: 0 shows the bottom bar, 1 hides it, and 2
	 * replaces the whole layout with the error screen, whose button ends the process. The weak
	 * reference does not keep the activity alive while messages wait in the queue.
	 */
	static class MyHandler extends Handler {

		WeakReference<LoginActivity> mActivity;

		MyHandler(LoginActivity activity) {
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginActivity theActivity = mActivity.get();
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				theActivity.bottom_bar.setVisibility(View.VISIBLE);
				break;
			case 1:
				theActivity.bottom_bar.setVisibility(View.GONE);
				break;
			case 2:
				theActivity.setContentView(R.layout.activity_error);
				theActivity.exit_btn = theActivity.findViewById(R.id.exit_btn);
				theActivity.exit_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						System.exit(0);
					}
				});
				break;
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
		mWebView = findViewById(R.id.webview);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		// 标题栏
		mTitleBar = findViewById(R.id.title_bar);

		img_myservice = findViewById(R.id.img_myservice);
		img_publicservice = findViewById(R.id.img_publicservice);
		img_lawdatabases = findViewById(R.id.img_lawdatabases);
		img_settings = findViewById(R.id.img_settings);

		LL_myservice = findViewById(R.id.ll_myservice);
		LL_publicservice = findViewById(R.id.ll_publicservice);
		LL_lawdatabases = findViewById(R.id.ll_lawdatabases);
		LL_settings = findViewById(R.id.ll_settings);

		LL_myservice.setOnClickListener(onClickListener);
		LL_publicservice.setOnClickListener(onClickListener);
		LL_lawdatabases.setOnClickListener(onClickListener);
		LL_settings.setOnClickListener(onClickListener);

		Log.d(TAG, "onCreateView");

		mTitleBar.setTitle(getResources().getString(R.string.my_service));

		mTitleBar.setTitleIconVisible(true);

		mWebView.loadUrl(APP_URL + "/home/login");
		// Page scripts call this activity's @JavascriptInterface methods under the name wst and
		// create sockets through WebSocketFactory.
		mWebView.addJavascriptInterface(this, "wst");
		mWebView.addJavascriptInterface(new WebSocketFactory(mWebView),
				"WebSocketFactory");

		sp = getSharedPreferences(FILE, MODE_PRIVATE);

		handler = new MyHandler(this);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 显示底部导航栏，登录页则隐藏
				handler.sendEmptyMessage(0);
				if (url.contains("login")) {
					handler.sendEmptyMessage(1);
				}

				// Returning the default result lets the WebView load the URL itself.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int code,
					String description, String url) {
				// Stopping and blanking the view keeps the failed page from showing while message
				// 2 waits to swap in the error layout.
				view.stopLoading();
				view.clearView();
				handler.sendEmptyMessage(2);
			}
		});

		bottom_bar = findViewById(R.id.bottom_bar);
		// shouldOverrideUrlLoading does not fire for loadUrl calls, so the bar is hidden here for
		// the initial login page.
		bottom_bar.setVisibility(View.GONE);

		// 设置初始化选中“我的服务”
		settingLayoutgb(R.id.ll_myservice);

		manager = (DownloadManager) this
				.getSystemService(Context.DOWNLOAD_SERVICE);
		receiver = new DownloadCompleteReceiver();
		// Registered here and unregistered in onDestroy, so completion broadcasts are handled only
		// while this activity exists.
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/**
	 * Sends the app's versionName to the page's javacalljswithargs function, falling back to 1.0.0
	 * when the name is null or empty. WebView calls must run on the UI thread, which is why the
	 * work is posted with runOnUiThread.
	 */
	@JavascriptInterface
	public void startFunction() {

		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				System.out.println("startFunction()");
				String info = getVersionName();
				if (info != null && !info.equals("")) {
					// 注意到javacalljswithargs(参数1,参数2.....)是js里面定义的有参方法，因此我们这里的info就是参数1；
					mWebView.loadUrl("javascript:javacalljswithargs('" + info
							+ "')");
				} else {
					mWebView.loadUrl("javascript:javacalljswithargs('1.0.0')");
				}
			}
		});
	}

	// 获得版本号
	public String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// Stays null if the package lookup throws, and startFunction treats null like an empty
		// name.
		String version = null;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;

	}

	/**
	 * Opens the dialer with the given number through ACTION_DIAL; the user still has to place the
	 * call.
	 */
	@JavascriptInterface
	public void makeCall(final String phoneNum) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phoneNum));
				startActivity(intent);
			}
		});
	}

	/**
	 * Reads the saved credentials into the shared fields and passes them to the page's
	 * javacallFillLoginForm. The stored password is sent only when isMemory is YES; otherwise an
	 * empty string is sent. Each value is escaped so a quote or line break cannot end the quoted
	 * argument early.
	 */
	@JavascriptInterface
	public void getUsernameNPassword() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				isMemory = sp.getString("isMemory", NO);
				name = sp.getString("name", "");
				password = "";
				if (isMemory.equals(YES)) {
					password = sp.getString("password", "");
				}
				mWebView.loadUrl("javascript:javacallFillLoginForm('" + escapeJs(isMemory)
						+ "','" + escapeJs(name) + "','" + escapeJs(password) + "')");
			}
		});
	}

	// 转义后放入js单引号字符串
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first, because doing it after the quote step would also double
		// the backslashes that step adds; for example it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Updates the shared fields in memory only; saveUsernameNPassword must run afterwards to
	 * persist them. When userIsMemory is not YES, the password is cleared.
	 */
	@JavascriptInterface
	public void setUsernameNPassword(final String userIsMemory,
			final String username, final String userpassword) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				isMemory = userIsMemory;
				name = username;
				if (userIsMemory.equals(YES)) {
					password = userpassword;
				} else {
					password = "";
				}
			}
		});
	}

	/**
	 * Persists whatever the fields hold when the posted task runs, using commit, which writes
	 * before returning; if setUsernameNPassword has not run first, the older values are saved.
	 */
	@JavascriptInterface
	public void saveUsernameNPassword() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final SharedPreferences.Editor edit = sp.edit();
				edit.putString("name", name);
				edit.putString("password", password);
				edit.putString("isMemory", isMemory);
				edit.commit();
			}
		});
	}


	/**
	 * Gives the tab whose layout id is passed the hover background and icon and resets the other
	 * three; an unknown id changes nothing.
	 */
	public void settingLayoutgb(int id) {
		switch (id) {
		case R.id.ll_myservice:
			LL_myservice.setBackground(getResources().getDrawable(
					R.drawable.dh_hover));
			LL_publicservice.setBackground(getResources().getDrawable(
					R.drawable.dh_bg));
			LL_lawdatabases.setBackground(getResources().getDrawable(
					R.drawable.dh_bg));
			LL_settings.setBackground(getResources().getDrawable(
					R.drawable.dh_bg));

			img_myservice.setImageResource(R.drawable.ico_01_hover);
			img_publicservice.setImageResource(R.drawable.ico_02);
			img_lawdatabases.setImageResource(R.drawable.ico_03);
			img_settings.setImageResource(R.drawable.ico_04);
			break;
		case R.id.ll_publicservice:
			LL_publicservice.setBackground(getResources().getDrawable(
					R.drawable.dh_hover));
			LL_myservice.setBackground(getResources().getDrawable(
					R.drawable.dh_bg));
			LL_lawdatabases.setBackground(getResources().getDrawable(
					R.drawable.dh_bg));
			LL_settings.setBackground(getResources().getDrawable(
					R.drawable.dh_bg));

			img_publicservice.setImageResource(R.drawable.ico_02_hover);
			img_myservice.setImageResource(R.drawable.ico_01);
			img_lawdatabases.setImageResource(R.drawable.ico_03);
			img_settings.setImageResource(R.drawable.ico_04);
			break;
		case R.id.ll_lawdatabases:
			LL_lawdatabases.setBackground(getResources().getDrawable(
					R.drawable.dh_hover));
			LL_myservice.setBackground(getResources().getDrawable(
					R.drawable.dh_bg));
			LL_publicservice.setBackground(getResources().getDrawable(
					R.drawable.dh_bg));
			LL_settings.setBackground(getResources().getDrawable(
					R.drawable.dh_bg));

			img_lawdatabases.setImageResource(R.drawable.ico_03_hover);
			img_myservice.setImageResource(R.drawable.ico_01);
			img_publicservice.setImageResource(R.drawable.ico_02);
			img_settings.setImageResource(R.drawable.ico_04);
			break;
		case R.id.ll_settings:
			LL_settings.setBackground(getResources().getDrawable(
					R.drawable.dh_hover));
			LL_myservice.setBackground(getResources().getDrawable(
					R.drawable.dh_bg));
			LL_publicservice.setBackground(getResources().getDrawable(
					R.drawable.dh_bg));
			LL_lawdatabases.setBackground(getResources().getDrawable(
					R.drawable.dh_bg));

			img_settings.setImageResource(R.drawable.ico_04_hover);
			img_myservice.setImageResource(R.drawable.ico_01);
			img_publicservice.setImageResource(R.drawable.ico_02);
			img_lawdatabases.setImageResource(R.drawable.ico_03);

			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(receiver);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent kevent) {

		boolean consume = false;
		// On the first key-down, back opens a confirm dialog, and confirming finishes the
		// activity. The back key is consumed for every action and repeat, so the WebView never
		// navigates back and a held key does not stack dialogs.
		switch (kevent.getKeyCode()) {

		case KeyEvent.KEYCODE_BACK:
			if (kevent.getAction() == KeyEvent.ACTION_DOWN
					&& kevent.getRepeatCount() == 0) {
				MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(
						this);
				alertBuilder.setTitle("信息");
				alertBuilder.setMessage("确定退出客户端吗？");
				alertBuilder.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
				alertBuilder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				alertBuilder.create().show();
			}

			consume = true;
			break;

		default:
			consume = super.dispatchKeyEvent(kevent);
		}
		return consume;
	}

	@JavascriptInterface
	public void downloadApk(String downUrl) {
		// 只下载本站的安装包
		if (!downUrl.startsWith(APP_URL + "/")) {
			return;
		}
		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(downUrl));
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		down.setShowRunningNotification(true);
		down.setVisibleInDownloadsUi(true);

		// Saves to the public Downloads folder under one fixed file name.
		down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, FILE_NAME);
		// Only the newest id is kept, so when an earlier download finishes it no longer opens the
		// installer.
		downloadId = manager.enqueue(down);
	}

	class DownloadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)
					&& intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
				String downUri = "";
				// Only successful rows for this id are queried, so a failed download gives an
				// empty cursor, leaves downUri empty and returns without launching anything.
				Cursor c = manager.query(new DownloadManager.Query().setFilterById(downloadId)
						.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL));

				if (c.getCount() > 0) {
					c.moveToLast();

					downUri = c.getString(c
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				}
				c.close();
				if (downUri.equals("")) {
					return;
				}

				// Hands the downloaded file to the package installer by giving it the APK MIME
				// type.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(downUri),
						"application/vnd.android.package-archive");

				LoginActivity.this.startActivity(i);
			}
		}

	}

	/**
	 * Each tab click updates the highlight, then loads that tab's page path under APP_URL.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			settingLayoutgb(v.getId());
			switch (v.getId()) {
		
			case R.id.ll_myservice:
				mWebView.loadUrl(APP_URL+"/admin/main");
				break;
			
			case R.id.ll_publicservice:
				mWebView.loadUrl(APP_URL+"/admin/main2");
				break;
				
			case R.id.ll_lawdatabases:
				mWebView.loadUrl(APP_URL+"/admin/main3");
				break;
				
			case R.id.ll_settings:
				mWebView.loadUrl(APP_URL+"/admin/main4");
				break;
			}
		}
	};
}
