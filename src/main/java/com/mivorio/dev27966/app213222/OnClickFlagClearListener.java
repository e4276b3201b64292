/*
 * Clears the activity's track-info flag when any button of the dialog is pressed; which button is
 * ignored.
 */
package com.mivorio.dev27966.app213222;

import android.content.DialogInterface;

final class OnClickFlagClearListener implements DialogInterface.OnClickListener {
	final Audio20578 activity;

	OnClickFlagClearListener(Audio20578 actv) { activity = actv; }

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.showingTrackInfo = false;
	}
}
