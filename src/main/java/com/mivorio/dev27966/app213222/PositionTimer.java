/*
 * Repeats a task every 500 ms on the main looper. start() posts the first tick one interval later,
 * each tick runs the task and posts itself again while running is true, and stop() clears the flag
 * and removes the pending tick.
 */
package com.mivorio.dev27966.app213222;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every half second between start() and stop().
 */
final class PositionTimer {
	private static final long INTERVAL_MILLIS = 500L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private boolean running = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (running) {
				task.run();
				handler.postDelayed(this, INTERVAL_MILLIS);
			}
		}
	};

	PositionTimer(Runnable task) {
		this.task = task;
	}

	void start() {
		// Calling start() while the timer is running does nothing, so repeated calls never add
		// extra ticks.
		if (!running) {
			running = true;
			handler.postDelayed(tick, INTERVAL_MILLIS);
		}
	}

	void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}
}
