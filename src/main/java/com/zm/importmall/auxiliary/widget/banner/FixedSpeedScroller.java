/*
 * A Scroller whose scrolls always last the duration stored by setDuration, which is 2000 ms unless
 * changed, whatever duration the caller passes.
 */
package com.zm.importmall.auxiliary.widget.banner;

import android.content.Context;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {

    private int duration = 2000;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is ignored, so ViewPager's own distance-based timing is replaced
        // as well.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
