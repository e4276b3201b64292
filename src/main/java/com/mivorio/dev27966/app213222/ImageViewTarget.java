/*
 * Puts a loaded drawable into an ImageView only while the view's tag is still the Integer given
 * here. A view that was reused for another item ignores stale results. The view is held by a soft
 * reference.
 */
package com.mivorio.dev27966.app213222;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewTarget implements DrawableCallback
{
    final private SoftReference m_target;
    final private int m_tagId;

    public ImageViewTarget(ImageView p_target, int p_tagId)
    {
        m_target = new SoftReference(p_target);
        m_tagId = p_tagId;
    }

    @Override
    public final void onDrawableLoaded(Drawable p_drawable)
    {
        ImageView target = (ImageView)m_target.get();
        if (target != null)
        {
            Object tag = target.getTag();
            if (tag != null && tag instanceof Integer)
            {
                Integer id = (Integer)tag;
                if (id.intValue() == m_tagId)
                {
                    // The tag is cleared on success, so a second delivery for the same id is
                    // ignored. For example, with tag 7 and m_tagId 7 the image is set and the tag
                    // becomes null.
                    target.setTag(null);
                    target.setImageDrawable(p_drawable);
                }
            }
        }
    }
}
