/*
 * Implements IconCache on top of a Picasso LruCache of bitmaps keyed by the decimal id string.
 * Drawables become bitmaps on put and are wrapped in BitmapDrawable again on get, using resources
 * from a weakly held context.
 */
package com.mivorio.dev27966.app213222;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruIconCache implements IconCache
{
    private final LruCache cache;
    private WeakReference<Context> contextRef = null;

    public LruIconCache(Context p_context)
    {
        cache = new LruCache(p_context);
        contextRef = new WeakReference<Context>(p_context);
    }

    @Override
    public final Drawable getIcon(int p_iconId)
    {
        // Id 42 gives key "42". putIcon and hasIcon build keys the same way, so all three see the
        // same entry.
        String key = Integer.toString(p_iconId);
        Bitmap icon = cache.get(key);
        Resources r = null;
        if (contextRef != null)
        {
            Context c = contextRef.get();
            if (c != null)
            {
                r = c.getResources();
            }
        }
        // Returns null when the bitmap is not cached or the context has been collected. So hasIcon
        // can be true while this returns null.
        return icon != null && r != null ? new BitmapDrawable(r, icon) : null;
    }

    @Override
    public final void putIcon(int p_iconId, Drawable p_icon)
    {
        Bitmap icon = null;
        if (p_icon instanceof BitmapDrawable)
        {
            // A BitmapDrawable's own bitmap is stored as is, without redrawing.
            icon = ((BitmapDrawable)p_icon).getBitmap();
        }
        else
        {
            // Other drawables are drawn onto a new bitmap at their intrinsic size. A size of 0 or
            // less becomes 1, so a drawable with no intrinsic size becomes a 1x1 bitmap.
            int width = p_icon.getIntrinsicWidth();
            if (width <= 0)
            {
                width = 1;
            }
            int height = p_icon.getIntrinsicHeight();
            if (height <= 0)
            {
                height = 1;
            }
            icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(icon);
            // The bounds are set on the drawable that was passed in, so the caller's drawable
            // keeps these bounds afterwards.
            p_icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            p_icon.draw(canvas);
        }
        if (icon != null)
        {
            cache.set(Integer.toString(p_iconId), icon);
        }
    }

    @Override
    public final boolean hasIcon(int p_iconId)
    {
        String key = Integer.toString(p_iconId);
        // Checks only the bitmap, not whether a context is still available for getIcon.
        return cache.get(key) != null;
    }
}
