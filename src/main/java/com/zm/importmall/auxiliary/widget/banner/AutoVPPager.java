/*
 * A ViewPager that moves forward one page on a timer, like the banner pager, but it counts pages
 * from its own list of HomeCommonAPIEntity items rather than from its adapter. startAutoFling
 * posts a delayed message whose handler moves one page on and schedules itself again.
 * stopAutoFling removes the pending message. Touches and window attach or detach start or stop the
 * loop. setData both refills the list and starts the loop, so the count is only non-zero after
 * data has been given.
 */
package com.zm.importmall.auxiliary.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AutoVPPager extends ViewPager {

    private int autoFlingTime = 4000;
    private final int initialPosition = 0;
    private Handler handler;
    /**
     * Created empty in both constructors and afterwards only cleared and refilled, so it is never
     * null and callers' lists are copied rather than shared.
     */
    private List<HomeCommonAPIEntity> data;

    public AutoVPPager(Context context) {
        super(context);
        data = new ArrayList<>();
    }

    public AutoVPPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        data = new ArrayList<>();
    }

    /**
     * The argument must be non-null, because addAll reads from it. The loop starts before the
     * copy, but the first step only runs after the delay, by which time the new count is in place.
     */
    public void setData(List<HomeCommonAPIEntity> data) {
        if (this.data != null) {
            startAutoFling();

            this.data.clear();
            this.data.addAll(data);
        }
    }

    public void setAutoFlingTime(int autoFlingTime) {
        this.autoFlingTime = autoFlingTime;
    }

    /**
     * Swaps ViewPager's private mScroller for a FixedSpeedScroller through reflection, so each
     * page change animates over the given duration. If this fails, only a stack trace is printed.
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
        // Removing the pending message first keeps at most one timer queued.
        stopAutoFling();
        if (handler == null) {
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

    public int getRealCount() {
        return data != null ? data.size() : 0;
    }

    private void scrollToNext() {
        if (getRealCount() > 0) {
            // Because of operator precedence this is current + (1 % count). With 4 items the pager
            // moves one page on; with a single item it stays where it is.
            setCurrentItem(getCurrentItem() + 1 % getRealCount());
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
