/*
 * A tab page whose view shows the settings string; getInstance builds one.
 */
package com.solnedex.taxpayer.webviewapp;

public class SettingsFragment extends TabFragment {

	public SettingsFragment() {
		super(R.string.settings);
	}

	public static SettingsFragment getInstance() {
		return new SettingsFragment();
	}
}
