/*
 * Cancel handler for the track-info wait dialog that undoes the request's bookkeeping on the
 * activity.
 */
package com.mivorio.dev27966.app213222;

import android.content.DialogInterface;

/**
 * Cancelling the wait dialog abandons the running track-info request.
 */
final class CancelLoadListener implements DialogInterface.OnCancelListener {
	final Audio20578 activity;

	CancelLoadListener(Audio20578 actv) { activity = actv; }

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// A null task means the request already ended, so nothing is undone.
		if (activity.trackInfoTask == null) return;
		activity.trackInfoTask.cancel(true);
		activity.clearTrackInfoTask();
		activity.finishTrackInfoRequest();
		// removeDialog discards the managed dialog, so the next request builds a fresh one.
		activity.removeDialog(Audio20578.GETTING_TRACK_INFO_DIALOG);
	}
}
