/*
 * A tab page whose view shows the tab_a string; getInstance builds one.
 */
package com.solnedex.taxpayer.webviewapp;

public class AFragment extends TabFragment {

	public AFragment() {
		super(R.string.tab_a);
	}

	public static AFragment getInstance() {
		return new AFragment();
	}
}
