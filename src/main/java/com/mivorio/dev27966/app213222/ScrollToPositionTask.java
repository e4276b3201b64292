/*
 * Scrolls the track-info view to the saved vertical offset, read from the activity when run, not
 * when built.
 */
package com.mivorio.dev27966.app213222;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
	final Audio20578 activity;
	final ScrollView scrollView;

	ScrollToPositionTask(Audio20578 actv, ScrollView sv) { activity = actv; scrollView = sv; }

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
