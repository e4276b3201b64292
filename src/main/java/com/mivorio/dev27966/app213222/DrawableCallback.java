/*
 * Receives an icon drawable once it has been loaded or taken from the cache.
 */
package com.mivorio.dev27966.app213222;

import android.graphics.drawable.Drawable;

public interface DrawableCallback
{
    void onDrawableLoaded(Drawable p_icon);
}
