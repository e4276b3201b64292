package com.mivorio.dev27966.app213222;

import android.widget.Toast;

/**
 * Closes the wait dialog and reports the failure; the info dialog is not opened.
 */
final class TrackInfoErrorTask implements Runnable {
	final Audio20578 activity;

	TrackInfoErrorTask(Audio20578 actv) { activity = actv; }

	@Override
	public final void run() {
		activity.removeDialog(Audio20578.GETTING_TRACK_INFO_DIALOG);
		Toast.makeText(activity, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}
}
