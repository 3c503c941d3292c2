/*
 * Base fragment for the tab pages. A subclass passes a string resource id, and onCreateView shows
 * that text centred in a new TextView.
 */
package com.solnedex.taxpayer.webviewapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * HomeActivity 各标签页的共同部分：显示本页的标签文字
 */
public class TabFragment extends Fragment {

	private final int titleId;

	/**
	 * Package-private, so only classes in this package can supply the title; titleId must be a
	 * string resource id.
	 */
	TabFragment(int titleId) {
		this.titleId = titleId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No layout is inflated and container is not used; each call builds a fresh view.
		TextView view = new TextView(getActivity());
		view.setGravity(Gravity.CENTER);
		view.setText(titleId);
		return view;
	}
}
