/*
 * Receives a SlidingPanel's animation callbacks and keeps a reference to that panel, but all three
 * callbacks are empty and final, so attaching this listener changes nothing.
 */
package com.mivorio.dev27966.app213222;

import android.view.animation.Animation;

/**
 * Animation listener of a SlidingPanel. The panel keeps its open state and animation to itself,
 * so an animation's start, end and repeat need nothing from here.
 */
final class PanelAnimationListener implements Animation.AnimationListener {
	final SlidingPanel panel;

	PanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
