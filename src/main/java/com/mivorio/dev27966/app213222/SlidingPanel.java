/*
 * A LinearLayout whose animation duration can be set from XML, falling back to 300, and which
 * loads a fade animation when it is built. A listener bound to this panel handles animation
 * callbacks. A nested saved-state type carries one int through view state saving.
 */
package com.mivorio.dev27966.app213222;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout  {
	
    static class SavedState extends BaseSavedState {

        int value;

    	/**
    	 * Reads the parent state first and then value, the same order writeToParcel uses, so the
    	 * parcel fields line up.
    	 */
    	SavedState(Parcel in) {
            super(in);
            value = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(value);
        }

        public static final Parcelable.Creator CREATOR
                = new SavedStateCreator();
    } // SlidingPanel.SavedState
    
    private int duration = 300;
	private boolean isOpen = false;
	private Animation fadeAnimation;
    Animation.AnimationListener animationListener = new PanelAnimationListener(this);

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		fadeAnimation = null;
		// Reads the SlidingPanel attributes with no default style; the array is recycled once
		// duration is read.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		// Falls back to 300 when duration is not set.
		duration = array.getInt(R.styleable.SlidingPanel_duration, 300);
		array.recycle();
		
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}

} // SlidingPanel
