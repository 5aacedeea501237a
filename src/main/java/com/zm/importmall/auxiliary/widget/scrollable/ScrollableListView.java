/*
 * ListView that lays out every row so the enclosing scroll view scrolls it.
 */
package com.zm.importmall.auxiliary.widget.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在滚动容器里的 ListView，展开显示全部行，由外层滚动。
 */
public class ScrollableListView extends ListView {

    public ScrollableListView(Context context) {
        super(context);
    }

    public ScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * AT_MOST with a huge height makes the list measure all its rows; the value is shifted right
     * by 2 because MeasureSpec keeps its mode in the top two bits.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 与 MyGridView 相同：按最大高度测量，显示全部行
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
