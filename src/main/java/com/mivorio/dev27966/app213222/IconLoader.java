/*
 * Holds the state that IconLoadRunnable reads directly: the cache, a handler for posting results,
 * the request queue, and weak references to the context and to the R.array.activity_icons typed
 * array. The worker thread that wraps the runnable is created here but not started.
 */
package com.mivorio.dev27966.app213222;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader
{
    final IconCache cache;
    final Handler handler;
    final ArrayList queue;
    final IconLoadRunnable loadRunnable;
    private int arrayResId;
    WeakReference<Context> contextRef;
    WeakReference arrayRef;
    Thread thread;

    IconLoader(IconCache p_cache, Context p_context)
    {
        arrayResId = 0;

        // new Handler() binds to the calling thread's looper. The loader must be built on a thread
        // that has one, and every delivery runs there.
        handler = new Handler();
        loadRunnable = new IconLoadRunnable(this);
        contextRef = null;
        arrayRef = null;
        thread = null;

        cache = p_cache;
        queue = new ArrayList();
        arrayResId = R.array.activity_icons;
        contextRef = new WeakReference<Context>(p_context);
        Resources r = p_context.getResources();
        if (r != null)
        {
            // The array is held weakly, so the load thread may find it collected and call
            // reloadArray.
            arrayRef = new WeakReference<TypedArray>(r.obtainTypedArray(R.array.activity_icons));
        }

        thread = new Thread(loadRunnable);
    }

    /**
     * Recycles the array if it is still reachable. arrayRef keeps pointing at it afterwards, which
     * is why reloadArray replaces it right after.
     */
    public final void recycleArray()
    {
        if (arrayRef != null)
        {
            TypedArray a = (TypedArray)arrayRef.get();
            if (a != null)
            {
                a.recycle();
            }
        }
    }

    public final void reloadArray(Resources p_resources)
    {
        recycleArray();

        if (p_resources != null)
        {
            // The stored resource id is used, so a reload fetches the same array as the
            // constructor.
            arrayRef = new WeakReference(p_resources.obtainTypedArray(arrayResId));
        }
    }
}
