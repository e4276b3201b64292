/*
 * Abstract panel contract. A subclass gives its title and icon resources, builds and checks its
 * view, says whether it can be dismissed and which activities show it, and attaches itself to a
 * container, with a PanelHost given as view cache.
 */
package com.mivorio.dev27966.app213222;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A panel that creates its own view, with a title and an icon, and attaches it to an activity's
 * container view.
 */
public abstract class ViewPanel {
	protected abstract int getTitleResId();

	protected abstract boolean isDismissable();

	public abstract View createView(LayoutInflater inflater);

	protected abstract int getIconResId();

	protected abstract boolean isValidView(View candidate);

	public abstract boolean shouldShowOn(Activity activity);

	public abstract boolean attachTo(Activity activity, ViewGroup containerView, PanelHost viewCache);
}
