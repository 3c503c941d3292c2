/*
 * Checks that HomeActivity shows exactly one of its four tab fragments and selects the matching
 * bottom tab. This holds across clicks and across activity recreation.
 */
package com.solnedex.taxpayer.webviewapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The native four-tab screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * TAGS and TABS are parallel, so index i names both the fragment tag and its tab view.
	 */
	private static final String[] TAGS = { "AFragment", "BFragment", "CFragment", "SettingsFragment" };
	private static final int[] TABS = { R.id.lly_left, R.id.lly_center_left,
			R.id.lly_center_right, R.id.lly_right };

	private static void assertShown(HomeActivity home, int index) {
		for (int i = 0; i < TAGS.length; i++) {
			Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
			// Every fragment must already be added under its tag, or findFragmentByTag returns
			// null and isVisible throws.
			assertEquals(TAGS[i], i == index, fragment.isVisible());
			assertEquals(i == index, home.findViewById(TABS[i]).isSelected());
		}
	}

	@Test
	public void tabsSwitchAndSurviveRecreation() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		assertShown(controller.get(), 0);
		// The click order includes jumps between tabs that are not next to each other, and a
		// return to the first tab.
		for (int i : new int[] { 2, 1, 0, 3 }) {
			controller.get().findViewById(TABS[i]).performClick();
			// Fragment changes are applied through the looper, so it is drained before asserting.
			shadowOf(Looper.getMainLooper()).idle();
			assertShown(controller.get(), i);
		}
		// After recreation the last chosen tab, index 3, must still be shown and selected, so the
		// choice has to survive saved state.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertShown(controller.get(), 3);
	}
}
