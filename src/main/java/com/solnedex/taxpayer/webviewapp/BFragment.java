/*
 * A tab page whose view shows the tab_b string; getInstance builds one.
 */
package com.solnedex.taxpayer.webviewapp;

public class BFragment extends TabFragment {

	public BFragment() {
		super(R.string.tab_b);
	}

	public static BFragment getInstance() {
		return new BFragment();
	}
}
