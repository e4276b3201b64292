/*
 * Holds one row's title and subtitle text views and its icon view, which other code fills in and
 * reads.
 */
package com.mivorio.dev27966.app213222;

import android.widget.ImageView;
import android.widget.TextView;

final class TrackRowViews {
    TextView subtitleView;
    TextView titleView;
    ImageView iconView;
}
