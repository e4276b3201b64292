/*
 * Gives the screens one place to send lifecycle and session calls; every body is empty, so the
 * calls have no effect whatever their order or arguments, null included.
 */
package com.mivorio.dev27966.app213222;

import android.app.Activity;

/**
 * Stand-in for the analytics and session hooks that the screens call from their lifecycle
 * methods. This build has no analytics service, so every hook does nothing.
 */
final class LifecycleHelper {
	private LifecycleHelper() {
	}

	static void onCreate(Activity activity) {
	}

	static void onStart(Activity activity) {
	}

	static void onResume(Activity activity) {
	}

	static void pauseSession() {
	}

	static void onPause(Activity activity) {
	}

	static void restartSession() {
	}

	static void stopSession() {
	}

	static void onDestroy(Activity activity) {
	}

	static void onBackPressed(Activity activity) {
	}
}
