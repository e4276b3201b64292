/*
 * Describes one icon request: the index into the loader's array and the callback for the drawable.
 * It starts with id 0 and no callback.
 */
package com.mivorio.dev27966.app213222;

final class IconRequest
{
    final IconLoader loader;
    public DrawableCallback callback;
    public int iconId;

    IconRequest(IconLoader p_loader)
    {
        callback = null;
        iconId = 0;

        loader = p_loader;
    }
}
