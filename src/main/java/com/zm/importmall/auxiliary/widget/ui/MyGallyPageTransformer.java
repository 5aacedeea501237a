/*
 * Page transformer that shrinks and fades pages by their distance from the center position.
 */
package com.zm.importmall.auxiliary.widget.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 画廊效果：当前页原大小，两侧的页缩小并变淡。
 */
public class MyGallyPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        // The distance is capped at 1. Example: position 0.5 gives scale 0.925 and alpha 0.8; at
        // one page or more away, 0.85 and 0.6.
        float offset = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }
}
