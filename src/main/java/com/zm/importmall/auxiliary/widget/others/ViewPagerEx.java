/*
 * ViewPager whose swipe paging can be turned off by one flag that all three setters write. While
 * the flag is off, the pager neither intercepts nor handles touches, so its children still get
 * them.
 */
package com.zm.importmall.auxiliary.widget.others;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势滑动的 ViewPager；关闭后只能由 setCurrentItem 或 tab 切换页面。
 */
public class ViewPagerEx extends ViewPager {

    private boolean scrollEnabled = true;

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setScrollable(boolean enabled) {
        setScrollEnabled(enabled);
    }

    public void setPagingEnabled(boolean enabled) {
        setScrollEnabled(enabled);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, super is never called, so no drag starts and the event is reported as
        // unconsumed.
        return scrollEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }
}
