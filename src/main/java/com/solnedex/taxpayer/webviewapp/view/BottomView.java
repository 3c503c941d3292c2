/*
 * A bar of four clickable tabs inflated from view_bottom. Each tab forwards its click to one
 * method of the listener the host registers. The host calls setCurrentTab to move the selected
 * state, because a click here does not change the selection by itself.
 */
package com.solnedex.taxpayer.webviewapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solnedex.taxpayer.webviewapp.R;

/**
 * 底部标签栏：四个标签，当前标签高亮
 */
public class BottomView extends LinearLayout implements View.OnClickListener {

	public interface OnBottomBarClickListener {
		void onLeftClicked(View v);

		void onCenterLeftClicked(View v);

		void onCenterRightClicked(View v);

		void onRightClicked(View v);
	}

	/**
	 * The array order sets the index that setCurrentTab uses: 0 is left and 3 is right.
	 */
	private static final int[] TAB_IDS = { R.id.lly_left, R.id.lly_center_left,
			R.id.lly_center_right, R.id.lly_right };

	private OnBottomBarClickListener mListener;

	public BottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_bottom, this);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		// The first tab starts selected before any host code runs.
		setCurrentTab(0);
	}

	public void setOnBottomBarClickListener(OnBottomBarClickListener listener) {
		mListener = listener;
	}

	/**
	 * Selects only the tab at index and clears the other three; an index outside 0..3 leaves every
	 * tab unselected.
	 */
	public void setCurrentTab(int index) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
	}

	@Override
	public void onClick(View v) {
		// setOnBottomBarClickListener must be called before any tab is clicked, because mListener
		// is used without a null check.
		switch (v.getId()) {
		case R.id.lly_left:
			mListener.onLeftClicked(v);
			break;
		case R.id.lly_center_left:
			mListener.onCenterLeftClicked(v);
			break;
		case R.id.lly_center_right:
			mListener.onCenterRightClicked(v);
			break;
		case R.id.lly_right:
			mListener.onRightClicked(v);
			break;
		}
	}
}
