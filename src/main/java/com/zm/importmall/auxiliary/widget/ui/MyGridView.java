/*
 * Grid view that measures to the full height of its rows rather than a bounded one, for use inside
 * a scrolling parent.
 */
package com.zm.importmall.auxiliary.widget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest possible height so every row is shown inside a scrolling parent
         int expandSpec = MeasureSpec.makeMeasureSpec(
               Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
         // Shifting right by two fits the size into the 30 bits a measure spec keeps beside its
         // two mode bits.
         super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
