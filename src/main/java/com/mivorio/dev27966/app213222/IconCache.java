/*
 * Stores and looks up icon drawables keyed by integer icon id.
 */
package com.mivorio.dev27966.app213222;

import android.graphics.drawable.Drawable;

public interface IconCache
{
    Drawable getIcon(int p_iconId);
    void putIcon(int p_iconId, Drawable p_icon);
    boolean hasIcon(int p_iconId);
}
