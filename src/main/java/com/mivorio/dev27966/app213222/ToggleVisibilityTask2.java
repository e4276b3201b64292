/*
 * Flips the second player's elapsed-time view between visible and invisible, one phase per run,
 * with blinkState choosing the phase.
 */
package com.mivorio.dev27966.app213222;

import android.view.View;

final class ToggleVisibilityTask2 implements Runnable {
	final Audio20580 activity;

	ToggleVisibilityTask2(Audio20580 actv) { activity = actv; }

	@Override
	public final void run() {
		if (activity.timeCurrent != null) {
			if (activity.blinkState) activity.timeCurrent.setVisibility(View.VISIBLE); else
				activity.timeCurrent.setVisibility(View.INVISIBLE);
			// A true blinkState shows the view and then turns false, so the next run hides it.
			activity.blinkState = !activity.blinkState ? true : false;
		}
	}
}
