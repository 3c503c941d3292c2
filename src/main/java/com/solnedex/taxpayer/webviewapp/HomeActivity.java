/*
 * Hosts four fragments in one container and switches between them from a bottom tab bar. On a
 * first start all four are added under fixed tags with only the first shown; after recreation they
 * are looked up by those tags and the saved tab index is reapplied. Tab clicks go through
 * switchOrRefreshView, which records the index in tab_flag and calls swichFragment only when the
 * target is hidden. swichFragment hides the other three, shows one and syncs the bar.
 * onSaveInstanceState stores tab_flag so the restore path can reselect it.
 */
package com.solnedex.taxpayer.webviewapp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.solnedex.taxpayer.webviewapp.view.BottomView;

/**
 * 主程序入口
 */
public class HomeActivity extends FragmentActivity implements BottomView.OnBottomBarClickListener {

	/**
	 * Log tag.
	 */
	private static final String TAG = HomeActivity.class.getSimpleName();

	/**
	 * Fragment manager used for managing fragments.
	 */
	private FragmentManager mFragmentManager;

	/**
	 * 底部标签栏
	 */
	private BottomView mBottomView;
	/**
	 * Bundle key under which onSaveInstanceState stores tab_flag and onCreate reads it back.
	 */
	private static final String TAB_INDEX = "tab_index";

	private AFragment aFragment;
	private BFragment bFragment;
	private CFragment cFragment;


	/**
	 * These tags let onCreate find the same fragment instances after recreation, so the add calls
	 * and the findFragmentByTag calls must use identical strings.
	 */
	private static final String FRAGMENT_TAG_A = "AFragment";
	private static final String FRAGMENT_TAG_B = "BFragment";
	private static final String FRAGMENT_TAG_C = "CFragment";
	private static final String FRAGMENT_TAG_SETTINGS = "SettingsFragment";

	private WebView mWebView;

	/**
	 * Index of the selected tab, one of the FLAG_SWITCH constants; it is also the value saved
	 * across recreation.
	 */
	public int tab_flag=FLAG_SWITCH_LEFT;

	/**
	 * 常量--->记录Tab位置
	 */
	private static final int FLAG_SWITCH_LEFT = 0;
	private static final int FLAG_SWITCH_CENTER_LEFT = 1;
	private static final int FLAG_SWITCH_CENTER_RIGHT = 2;
	private static final int FLAG_SWITCH_RIGHT = 3;

	private SettingsFragment mSettingsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		System.out.println("Home:onCreate++++++++");
		mBottomView = findViewById(R.id.bottom_bar);
		mBottomView.setOnBottomBarClickListener(this);

		mFragmentManager = getSupportFragmentManager();
		// A null bundle means a fresh start, so new fragments are created and added; otherwise the
		// fragment manager has restored them and they are reused by tag instead of being added
		// again.
		if (savedInstanceState == null)
		{
			aFragment = AFragment.getInstance();
			bFragment = BFragment.getInstance();
			cFragment = CFragment.getInstance();
			mSettingsFragment = SettingsFragment.getInstance();

			/**
			 * 设置初始化时添加显示Fragment;
			 */
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.lly_content, aFragment, FRAGMENT_TAG_A);
			fragmentTransaction.add(R.id.lly_content, bFragment, FRAGMENT_TAG_B);
			fragmentTransaction.add(R.id.lly_content, cFragment, FRAGMENT_TAG_C);
			fragmentTransaction.add(R.id.lly_content, mSettingsFragment,
					FRAGMENT_TAG_SETTINGS);

			/**
			 * 隐藏其他Fragment，只显示第一个页面
			 */
			fragmentTransaction.hide(bFragment);
			fragmentTransaction.hide(cFragment);
			fragmentTransaction.hide(mSettingsFragment);

			// commitAllowingStateLoss lets the commit go through even if state has already been
			// saved, at the cost of that transaction possibly being lost on restore.
			fragmentTransaction.commitAllowingStateLoss();
		} else {
			aFragment = (AFragment) mFragmentManager.findFragmentByTag(FRAGMENT_TAG_A);
			bFragment = (BFragment) mFragmentManager.findFragmentByTag(FRAGMENT_TAG_B);
			cFragment = (CFragment) mFragmentManager.findFragmentByTag(FRAGMENT_TAG_C);
			mSettingsFragment = (SettingsFragment) mFragmentManager
					.findFragmentByTag(FRAGMENT_TAG_SETTINGS);
			// getInt returns 0 when the key is absent, which selects the left tab.
			tab_flag = savedInstanceState.getInt(TAB_INDEX);
			Log.d(TAG,"TAB_INDEX = "+tab_flag);
			swichFragment(tab_flag);
		}
}

	/**
	 * An index outside 0 to 3 matches no case, so the committed transaction changes nothing, yet
	 * setCurrentTab still receives that index.
	 */
	private void swichFragment(int index) {
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		switch (index) {
		case FLAG_SWITCH_LEFT:
			fragmentTransaction.hide(bFragment);
			fragmentTransaction.hide(cFragment);
			fragmentTransaction.hide(mSettingsFragment);
			fragmentTransaction.show(aFragment);
			break;
		case FLAG_SWITCH_CENTER_LEFT:
			fragmentTransaction.hide(aFragment);
			fragmentTransaction.hide(cFragment);
			fragmentTransaction.hide(mSettingsFragment);
			fragmentTransaction.show(bFragment);
			break;
		case FLAG_SWITCH_CENTER_RIGHT:
			fragmentTransaction.hide(aFragment);
			fragmentTransaction.hide(bFragment);
			fragmentTransaction.hide(mSettingsFragment);
			fragmentTransaction.show(cFragment);
			break;
		case FLAG_SWITCH_RIGHT:
			fragmentTransaction.hide(aFragment);
			fragmentTransaction.hide(bFragment);
			fragmentTransaction.hide(cFragment);
			fragmentTransaction.show(mSettingsFragment);
			break;
		}
		fragmentTransaction.commit();
		// 底部标签栏切换
		mBottomView.setCurrentTab(index);

	}

	@Override
	public void onLeftClicked(View v) {
		switchOrRefreshView(v);

	}

	@Override
	public void onCenterLeftClicked(View v) {
		switchOrRefreshView(v);

	}

	@Override
	public void onCenterRightClicked(View v) {
		switchOrRefreshView(v);
	}

	@Override
	public void onRightClicked(View v) {
		switchOrRefreshView(v);
	}

	/**
	 * 四个页面的切换 如果当前Fragment不可见，则切换展示当前Fragment
	 *
	 * @param v
	 */
	private void switchOrRefreshView(View v) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.lly_left:
			tab_flag = FLAG_SWITCH_LEFT;
			// isVisible is false for a hidden fragment, so tapping the tab already on screen skips
			// the transaction and only updates tab_flag.
			if (!aFragment.isVisible()) {
				swichFragment(FLAG_SWITCH_LEFT);
			}
			break;

		case R.id.lly_center_left:
			tab_flag = FLAG_SWITCH_CENTER_LEFT;

			if (!bFragment.isVisible()) {
				swichFragment(FLAG_SWITCH_CENTER_LEFT);
			}
			break;
		case R.id.lly_center_right:
			tab_flag = FLAG_SWITCH_CENTER_RIGHT;

			if (!cFragment.isVisible()) {
				swichFragment(FLAG_SWITCH_CENTER_RIGHT);
			}
			break;
		case R.id.lly_right:
			tab_flag = FLAG_SWITCH_RIGHT;

			if (!mSettingsFragment.isVisible()) {
				swichFragment(FLAG_SWITCH_RIGHT);
			}
			break;
		}
		ft.commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(TAB_INDEX, tab_flag);
	}


}
