package com.mivorio.dev27966.app213222;

import android.widget.Toast;

/**
 * Closes the wait dialog and reports the failure; the info dialog is not opened.
 */
final class TrackInfoErrorTask2 implements Runnable {
	final Audio20580 activity;

	TrackInfoErrorTask2(Audio20580 actv) { activity = actv; }

	@Override
	public final void run() {
		activity.removeDialog(Audio20580.DIALOG_STREAM_TRACK_WAIT);
		Toast.makeText(activity, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}
}
