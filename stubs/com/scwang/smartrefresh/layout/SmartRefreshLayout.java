// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.SmartRefreshLayout), which is
// not served from a Maven repository here. A container that stacks its children like a FrameLayout;
// pulling the content down from its top starts a refresh, pushing it up at its bottom starts a
// load-more, and the listener is called until finishRefresh/finishLoadmore end the state.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private OnRefreshLoadmoreListener listener;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private float offset;
    private final int touchSlop;
    // distance the content must be dragged to start a refresh or load-more
    private final float triggerDistance;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public RefreshLayout setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * In this stub autoRefresh sets the flag and calls onRefresh at once with nothing drawn; the
     * library first animates its refresh header open.
     */
    @Override
    public boolean autoRefresh() {
        if (refreshing || loading) {
            return false;
        }
        refreshing = true;
        if (listener != null) {
            listener.onRefresh(this);
        }
        return true;
    }

    private void startLoadmore() {
        if (refreshing || loading) {
            return;
        }
        loading = true;
        if (listener != null) {
            listener.onLoadmore(this);
        }
    }

    /**
     * Only clears the flag here; the library also animates its header closed.
     */
    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    /**
     * Only clears the flag here; the library also animates its footer closed.
     */
    @Override
    public RefreshLayout finishLoadmore() {
        loading = false;
        return this;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                offset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (content == null) {
                    return false;
                }
                if (dy > touchSlop && !content.canScrollVertically(-1)) {
                    return true;
                }
                if (dy < -touchSlop && !content.canScrollVertically(1)) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                offset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                // the content follows the finger at half speed
                offset = (ev.getY() - downY) / 2;
                moveChildren(offset);
                return true;
            // On release the content snaps back at once and no header or footer is shown, while
            // the library keeps its header or footer open until the finish call.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (offset >= triggerDistance) {
                    autoRefresh();
                } else if (offset <= -triggerDistance) {
                    startLoadmore();
                }
                offset = 0;
                moveChildren(0);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void moveChildren(float y) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(y);
        }
    }

    /**
     * Children are stacked at the top-left like a FrameLayout; the library instead places a header
     * above and a footer below its content.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            width = Math.max(width, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            height = Math.max(height, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
