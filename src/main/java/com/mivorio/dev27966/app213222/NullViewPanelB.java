/*
 * A ViewPanel that takes no part in the UI: it shows on no activity, refuses to attach, returns a
 * null view, rejects every view and cannot be dismissed. Its title and icon resource IDs are 0,
 * which Android treats as no resource.
 */
package com.mivorio.dev27966.app213222;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NullViewPanelB extends ViewPanel {
	@Override
	protected final int getTitleResId() {
		return 0;
	}

	@Override
	protected final boolean isDismissable() {
		return false;
	}

	@Override
	public final View createView(LayoutInflater inflater) {
		return null;
	}

	@Override
	protected final int getIconResId() {
		return 0;
	}

	@Override
	protected final boolean isValidView(View candidate) {
		return false;
	}

	@Override
	public final boolean shouldShowOn(Activity activity) {
		return false;
	}

	@Override
	public final boolean attachTo(Activity activity, ViewGroup containerView, PanelHost viewCache) {
		return false;
	}
}
