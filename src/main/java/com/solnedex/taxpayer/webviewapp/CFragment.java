/*
 * A tab page whose view shows the tab_c string; getInstance builds one.
 */
package com.solnedex.taxpayer.webviewapp;

public class CFragment extends TabFragment {

	public CFragment() {
		super(R.string.tab_c);
	}

	public static CFragment getInstance() {
		return new CFragment();
	}
}
