/*
 * Drains the loader's shared request queue. A request whose icon is already cached gets a
 * CachedDelivery posted to the handler. Otherwise the icon is read from the loader's typed array,
 * put in the cache and posted in a DrawableDelivery. The context and the array are held weakly, so
 * the array is obtained again when it has been collected.
 */
package com.mivorio.dev27966.app213222;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoadRunnable implements Runnable
{
    final IconLoader loader;

    IconLoadRunnable(IconLoader p_loader)
    {
        loader = p_loader;
    }

    @Override
    public final void run()
    {
        // The lock is on this runnable, so if two threads run it, they drain the queue one after
        // the other.
        synchronized (this)
        {
            while(loader.queue.size() > 0)
            {
                // Requests are taken from the head, so they are served in the order they were
                // queued.
                IconRequest request = (IconRequest)loader.queue.remove(0);
                if (request != null)
                {
                    // Both checks are needed because getIcon can return null while hasIcon is
                    // true. LruIconCache does this when its context is gone, and such an icon is
                    // loaded again.
                    if (loader.cache.hasIcon(request.iconId) && loader.cache.getIcon(request.iconId) != null)
                    {
                        loader.handler.post(new CachedDelivery(this, request));
                    }
                    else
                    {
                        Context context = null;

                        if (loader.contextRef != null)
                        {
                            context = loader.contextRef.get();
                        }

                        TypedArray array = null;

                        if (loader.arrayRef != null)
                        {
                            array = (TypedArray)loader.arrayRef.get();
                        }

                        // If the weakly held array was collected, it is rebuilt from the current
                        // resources. Without a live context nothing can be loaded, and the request
                        // gets no callback.
                        if (array == null && context != null)
                        {
                            loader.reloadArray(context.getResources());
                            if (loader.arrayRef != null)
                            {
                                array = (TypedArray)loader.arrayRef.get();
                            }
                        }

                        // The id must be at least 0, below 16777215 and inside the array. For
                        // example, id 5 with a 4-entry array is dropped, and its callback is never
                        // called.
                        if (context != null && array != null && request != null && request.iconId >= 0 && request.iconId < 16777215 && request.iconId < array.length())
                        {
                            try
                            {
                                Drawable drawable = array.getDrawable(request.iconId);
                                if (drawable != null)
                                {
                                    loader.cache.putIcon(request.iconId, drawable);
                                    // The cache is filled before the result is posted, so later
                                    // requests for this id take the cached path.
                                    loader.handler.post(new DrawableDelivery(this, request, drawable));
                                }
                            }
                            catch (Resources.NotFoundException p_e)
                            {
                            }
                        }
                    }
                }
            }
        }
    }
}
