/*
 * A ViewPager that moves forward one page on a timer and pauses while a finger is down or while it
 * is off the window. startAutoFling posts a delayed message to a Handler that is created on first
 * use. When the message arrives, the handler moves to the next page and calls startAutoFling
 * again, so the loop keeps itself going until stopAutoFling removes the pending message. The
 * adapter must be an AutoFlingPagerAdapter, because its data count decides the step size.
 * setDuration puts in a FixedSpeedScroller so that each page change animates over a fixed time.
 */
package com.zm.importmall.auxiliary.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.Field;

public class AutoFlingPager extends ViewPager {

    /**
     * Delay in milliseconds between automatic page changes.
     */
    private int autoFlingTime = 4000;
    private final int initialPosition = 0;
    private Handler handler;

    public AutoFlingPager(Context context) {
        super(context);
    }

    public AutoFlingPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoFlingTime(int autoFlingTime) {
        this.autoFlingTime = autoFlingTime;
    }

    /**
     * Replaces ViewPager's private mScroller field through reflection. If looking up or setting
     * the field fails, the stack trace is printed and the default scroller stays in place.
     */
    public void setDuration(int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext());
            scroller.setDuration(duration);
            field.set(this, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void startAutoFling() {
        // Clearing any pending message first means repeated calls restart the interval and never
        // queue two timers, so the speed never doubles.
        stopAutoFling();
        if (handler == null) {
            // The no-argument constructor ties the handler to the Looper of the thread that first
            // starts the loop, and it is kept for later restarts.
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    scrollToNext();
                    startAutoFling();
                }
            };
        }

        Message message = handler.obtainMessage(0);
        handler.sendMessageDelayed(message, autoFlingTime);
    }

    public void stopAutoFling() {
        if (handler != null) {
            handler.removeMessages(0);
        }
    }


    /**
     * With n items the step is 1 % n. For n = 5 the step is 1, but for n = 1 it is 0, so a single
     * page stays where it is. With no data nothing happens.
     */
    private void scrollToNext() {
        AutoFlingPagerAdapter adapter = (AutoFlingPagerAdapter) getAdapter();
        if (adapter.getDataCount() > 0) {
            int currentItem = getCurrentItem();
            currentItem += (1 % adapter.getDataCount());
            setCurrentItem(currentItem);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            switch (ev.getAction()) {
                // Any touch other than lift-up or cancel pauses the loop; lifting the finger, or a
                // parent taking the gesture over, restarts the full delay.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startAutoFling();
                    break;
                default:
                    stopAutoFling();
                    break;
            }
        } catch (Exception e) {

        }

        return super.onTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A loop that was started before a detach runs again once the pager is back on screen.
        if (handler != null) {
            startAutoFling();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoFling();
        super.onDetachedFromWindow();
    }

}
