/*
 * Checks the launcher screen Audio20576's action-bar drop-down. It must list five screens in
 * order, and choosing each entry must start the screen whose ActivityNavigation index equals that
 * position and whose list holds the expected number of rows. TITLES and ROWS are parallel arrays
 * indexed by position in the drop-down.
 */
package com.mivorio.dev27966.app213222;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsSpinner;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	private static final String[] TITLES = {
			"Morning Tones", "Evening Tones", "Chimes", "Mixed Playlist", "Live Radio" };
	/**
	 * The row count of each screen's list, in the same order as TITLES.
	 */
	private static final int[] ROWS = { 3, 2, 2, 3, 1 };

	@Test
	public void launcherDropDownListsTheFiveScreens() {
		Activity launcher = new AppHost().launch(Audio20576.class);
		// The drop-down is found by walking the window's view tree, not by an id.
		AbsSpinner spinner = find(launcher.getWindow().getDecorView());
		assertNotNull("navigation drop-down", spinner);
		SpinnerAdapter adapter = spinner.getAdapter();
		assertEquals(TITLES.length, adapter.getCount());
		for (int i = 0; i < TITLES.length; i++)
			assertEquals(TITLES[i], adapter.getItem(i).toString());
		assertEquals(0, spinner.getSelectedItemPosition());
	}

	@Test
	public void dropDownOpensEachScreenWithItsRows() throws Exception {
		AppHost host = new AppHost();
		SherlockListActivity launcher = host.launch(Audio20576.class);
		for (int i = 0; i < TITLES.length; i++) {
			// Position 0 is the launcher itself, so nothing is started for it.
			SherlockListActivity screen = launcher;
			if (i > 0) {
				launcher.getSupportActionBar().setSelectedNavigationItem(i);
				// Idling runs the navigation listener, which records the screen's start intent on
				// the application.
				shadowOf(Looper.getMainLooper()).idle();
				Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				assertNotNull("screen " + i + " started", intent);
				// The started class is launched through the host so its list is built.
				screen = host.launch(Class.forName(intent.getComponent().getClassName())
						.asSubclass(SherlockListActivity.class));
			}
			assertEquals(i, ActivityNavigation.getActivityIndex(screen));
			ListView list = screen.getListView();
			// On failure, the message names the screen's title.
			assertEquals(TITLES[i], ROWS[i], list.getAdapter().getCount());
		}
	}

	/**
	 * The search is depth-first in child order, returns the first spinner it finds, and gives null
	 * when there is none.
	 */
	private static AbsSpinner find(View view) {
		if (view instanceof AbsSpinner)
			return (AbsSpinner) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AbsSpinner found = find(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
