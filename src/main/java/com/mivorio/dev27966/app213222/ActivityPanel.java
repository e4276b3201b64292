/*
 * Abstract contract for overlay panels: whether they may be dismissed, how they dismiss, and which
 * activities show them.
 */
package com.mivorio.dev27966.app213222;

import android.app.Activity;

/**
 * A panel shown over an activity.
 */
public abstract class ActivityPanel {
	protected abstract boolean isDismissable();

	protected abstract void dismiss();

	protected abstract boolean shouldShowOn(Activity activity);
}
