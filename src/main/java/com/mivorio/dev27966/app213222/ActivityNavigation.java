/*
 * Helpers that tie activities to an ordered list of activity class names and a parallel list of
 * titles, both held in resources, and drive the action bar's list navigation and home button from
 * them. getActivityIndex finds where the running activity sits in the class list, and that index
 * picks its title and is the starting position for setupNavigationList. handleOptionsItem answers
 * the home and about menu items, with home routed through getLauncherIntent. Every action-bar
 * helper does nothing when given a null bar.
 */
package com.mivorio.dev27966.app213222;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import junit.framework.Assert;

final class ActivityNavigation {
	/**
	 * Resource entries are class names relative to the package, so each is prefixed with the
	 * package name before it is compared with the context's runtime class; e.g. entry "Player" in
	 * package p matches p.Player. The first match wins, and a context not in the list gives -1.
	 */
	static int getActivityIndex(Context context) {
		String[] activityNames = context.getResources().getStringArray(R.array.activity_classes);
		String thisActivity = context.getClass().getName();
		String packageName = context.getPackageName();

		for (int ii = 0, count = activityNames.length; ii < count; ii += 1) {
			String className = packageName + "." + activityNames[ii];
			if (thisActivity.equals(className)) return ii;
		}
		return -1; // not included in the list
	}

	/**
	 * The index usually comes from getActivityIndex, so -1 or any index past the end of the title
	 * array falls back to an empty title instead of throwing.
	 */
	static String getActivityTitle(Context context, int index) {
		String[] activityTitles = context.getResources().getStringArray(R.array.activity_titles);
		if (activityTitles != null && index >= 0 && index < activityTitles.length)
			return activityTitles[index];
		return ""; // not included in the list
	}

	static void selectNavigationItem(ActionBar ab, int index) {
		if (ab != null) ab.setSelectedNavigationItem(index);
	}

	static void setActionBarTitle(ActionBar ab, String title) {
		if (ab != null) ab.setTitle(title);
	}

	static void configureHomeButton(ActionBar ab, boolean showTitle) {
		if (ab != null) {
			ab.setDisplayShowHomeEnabled(true); // displays main icon
			ab.setHomeButtonEnabled(true);
			ab.setDisplayShowCustomEnabled(false);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayHomeAsUpEnabled(false);
			// The title is shown only when showTitle is true.
			ab.setDisplayShowTitleEnabled(showTitle);
		}
	}

	/**
	 * Returns true only when the item was consumed: home when a launcher intent could be built,
	 * and about, which opens managed dialog 0. Home pressed on the launcher activity itself
	 * returns false.
	 */
	static boolean handleOptionsItem(Activity activity, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				Intent intent = getLauncherIntent(activity);
				if (intent != null) {
					activity.startActivity(intent);
					return true;
				}
				return false;
			}
			case R.id.about: {
				activity.showDialog(0);
				return true;
			}
			default: return false;
		}
	}

	// builds an intent for the configured launcher activity, unless that is the current one
	private static Intent getLauncherIntent(Context context) {
		String packageName = context.getPackageName();
		String className = context.getClass().getName();
		String launchName = context.getResources().getString(R.string.activity_launcher_name);
		// An empty resource value means no launcher is configured, so null is returned.
		if (!launchName.equals("")) {
			launchName = packageName + "." + launchName;
			try {
				// The named class must exist and extend Activity; a missing class is logged and
				// gives null, and a class that is not an Activity also gives null.
				Class<Activity> valid = Activity.class;
				Class activity = Class.forName(launchName);
				boolean derived = valid.isAssignableFrom(activity);
				// Comparing with the current class keeps home from relaunching the activity
				// already on screen.
				if (derived && !className.equals(activity.getName())) {
					Intent intent = new Intent(context, activity);
					// CLEAR_TOP brings an existing launcher instance forward and removes the
					// activities above it, instead of stacking a new copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					return intent;
				}
			}
			catch (ClassNotFoundException cnfe) { cnfe.printStackTrace(); }
		}
		return null;
	}

	static void setupNavigationList(ActionBar ab, int position) {
		// The assertion runs before the null check, so a negative position fails even when there
		// is no action bar.
		Assert.assertTrue(position >= 0);
		if (ab == null) return;
		Context context = ab.getThemedContext();
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				context, R.array.activity_titles, R.layout.sherlock_spinner_dropdown_item);
		adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// The callback gets the same themed context, the starting position and the bar.
		ab.setListNavigationCallbacks(adapter, new NavigationCallback(context, position, ab));
	}
}
