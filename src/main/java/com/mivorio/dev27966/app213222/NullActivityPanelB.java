/*
 * An ActivityPanel that is not shown on any activity, is not dismissable, and has an empty
 * dismiss.
 */
package com.mivorio.dev27966.app213222;

import android.app.Activity;

public final class NullActivityPanelB extends ActivityPanel {
	@Override
	protected final boolean isDismissable() {
		return false;
	}

	@Override
	protected final void dismiss() {
	}

	@Override
	protected final boolean shouldShowOn(Activity activity) {
		return false;
	}
}
