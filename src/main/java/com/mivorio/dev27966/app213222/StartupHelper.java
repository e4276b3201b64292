/*
 * Static hook that screens call at the end of onCreate; its body is empty, so the call has no
 * effect.
 */
package com.mivorio.dev27966.app213222;

import android.app.Activity;

/**
 * Stand-in for the start-up service that the screens report to at the end of onCreate. This
 * build has no such service, so the hook does nothing.
 */
final class StartupHelper {
	private StartupHelper() {
	}

	static void onActivityCreated(Activity activity) {
	}
}
