/*
 * Maps a drop-down position to an activity class by name, through the shared
 * R.array.activity_classes list, and starts that activity. It then puts the drop-down back on this
 * screen's own entry. Returning false tells the action bar that the selection was not handled.
 */
package com.mivorio.dev27966.app213222;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;

/**
 * Listener of the action bar's navigation drop-down. Entry i opens the screen named at index i of
 * R.array.activity_classes (relative to the package), the same list ActivityNavigation reads. The
 * entry of the screen that installed it does nothing.
 */
final class NavigationCallback implements ActionBar.OnNavigationListener {
	final Context context;
	final int position;
	final ActionBar actionBar;

	NavigationCallback(Context context, int position, ActionBar actionBar) {
		this.context = context;
		this.position = position;
		this.actionBar = actionBar;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// The drop-down also reports the entry it is set to, which is this screen's own.
		if (itemPosition == position) return true;
		String[] activityNames = context.getResources().getStringArray(R.array.activity_classes);
		// The array is read on every selection, so a position outside its range is refused instead
		// of indexing past the end.
		if (itemPosition < 0 || itemPosition >= activityNames.length) return false;
		// Entries are relative to the package: package "com.example" and entry "Foo" load
		// "com.example.Foo".
		String className = context.getPackageName() + "." + activityNames[itemPosition];
		try {
			Class<?> activity = Class.forName(className);
			// A class that is not an Activity is refused and nothing is started.
			if (!Activity.class.isAssignableFrom(activity)) return false;
			context.startActivity(new Intent(context, activity));
		}
		catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
			return false;
		}
		// This screen stays behind the new one, so its drop-down shows its own entry again.
		actionBar.setSelectedNavigationItem(position);
		return true;
	}
}
