/*
 * Runs on the loader's handler to give a request's callback a drawable that was just read from
 * resources. A request with no callback is skipped.
 */
package com.mivorio.dev27966.app213222;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable
{
    final IconLoadRunnable runnable;
    final IconRequest request;
    final Drawable drawable;

    DrawableDelivery(IconLoadRunnable p_runnable, IconRequest p_request, Drawable p_drawable)
    {
        runnable = p_runnable;
        request = p_request;
        drawable = p_drawable;
    }

    @Override
    public final void run()
    {
        if (request.callback != null)
        {
            request.callback.onDrawableLoaded(drawable);
        }
    }
}
