/*
 * A centred horizontal bar holding a hidden icon followed by a white title. Callers set the title
 * text and switch the icon on or off. The child order is icon first, then title, and code that
 * reads the children by index depends on it.
 */
package com.solnedex.taxpayer.webviewapp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnedex.taxpayer.webviewapp.R;

/**
 * 标题栏：图标加标题文字
 */
public class TitleBarView extends LinearLayout {

	private final ImageView mTitleIcon;
	private final TextView mTitle;

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		mTitleIcon = new ImageView(context);
		// The icon drawable is fixed here, and only its visibility can change later.
		mTitleIcon.setImageResource(R.drawable.ico_01_hover);
		// GONE rather than INVISIBLE, so a hidden icon takes no space and the title stays centred.
		mTitleIcon.setVisibility(GONE);
		addView(mTitleIcon);
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		// The single-argument setTextSize is in scaled pixels, so the title follows the user's
		// font size.
		mTitle.setTextSize(20);
		addView(mTitle);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setTitleIconVisible(boolean visible) {
		mTitleIcon.setVisibility(visible ? VISIBLE : GONE);
	}
}
