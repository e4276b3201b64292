/*
 * Runs on the loader's handler to give a request's callback an icon that the load thread found in
 * the cache.
 */
package com.mivorio.dev27966.app213222;

import android.graphics.drawable.Drawable;

final class CachedDelivery implements Runnable
{
    final IconLoadRunnable runnable;
    final IconRequest request;

    CachedDelivery(IconLoadRunnable p_runnable, IconRequest p_request)
    {
        runnable = p_runnable;
        request = p_request;
    }

    @Override
    public final void run()
    {
        if (request.callback != null)
        {
            // The icon is read from the cache again at delivery time, so if the cache lost it
            // since the check, the callback is never called.
            Drawable drawable = runnable.loader.cache.getIcon(request.iconId);
            if (drawable != null)
            {
                request.callback.onDrawableLoaded(drawable);
            }
        }
    }
}
