package com.mivorio.dev27966.app213222;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure; dialog 2 is not opened.
 */
final class TrackInfoErrorTask implements Runnable {
	final Audio20578 activity;

	TrackInfoErrorTask(Audio20578 actv) { activity = actv; }

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}
}
