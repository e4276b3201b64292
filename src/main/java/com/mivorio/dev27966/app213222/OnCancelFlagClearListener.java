/*
 * Clears the activity's track-info flag whenever the dialog it is attached to is cancelled, for
 * example by the back key.
 */
package com.mivorio.dev27966.app213222;

import android.content.DialogInterface;

final class OnCancelFlagClearListener implements DialogInterface.OnCancelListener {
	final Audio20578 activity;

	OnCancelFlagClearListener(Audio20578 actv) { activity = actv; }

	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
