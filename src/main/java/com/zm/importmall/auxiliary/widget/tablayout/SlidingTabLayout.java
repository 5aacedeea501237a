/*
 * Scrollable tab strip kept in step with a ViewPager, with an indicator bar under the selected
 * tab. updateTabs builds one TextView per adapter page, and updateTabStyles recolors them, scrolls
 * the selected one toward the middle and asks for a redraw so that onDraw paints the indicator.
 * currentTab is shared by all of these and changes on a page change or a tab click.
 */
package com.zm.importmall.auxiliary.widget.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.utils.ScreenUtils;

/**
 * 跟随 ViewPager 的可滑动 tab 条，标题取自 adapter 的 getPageTitle；tab 宽度和指示线宽度以 dp 给出。
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager viewPager;
    /**
     * In dp; 0 or less means tabs share the row width by weight.
     */
    private float tabWidth;
    private float indicatorWidth;
    private int currentTab;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab container to at least the visible width, so weighted tabs fill the
        // row.
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(getResources().getColor(R.color.color_FF3D3D));
    }

    /**
     * Applied now only if a pager with an adapter is set; otherwise the later setViewPager uses
     * it.
     */
    public void setTabWidth(float dp) {
        tabWidth = dp;
        updateTabs();
    }

    /**
     * Only redraws, because onDraw reads the indicator width.
     */
    public void setIndicatorWidth(float dp) {
        indicatorWidth = dp;
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                updateTabStyles();
            }
        });
        currentTab = pager.getCurrentItem();
        // currentTab is read before the tabs are built, so the first styling marks the pager's
        // current page.
        updateTabs();
    }

    public void setCurrentTab(int index) {
        currentTab = index;
        if (viewPager != null) {
            // setCurrentItem fires onPageSelected when the page actually changes, which styles the
            // tabs again; the direct call below also covers the case with no pager.
            viewPager.setCurrentItem(index);
        }
        updateTabStyles();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    private void updateTabs() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(index);
                }
            });
            // Example: tabWidth 80 dp at density 3 gives 240 px tabs that can overflow and scroll.
            LinearLayout.LayoutParams lp = tabWidth > 0
                    ? new LinearLayout.LayoutParams(ScreenUtils.dp2px(getContext(), tabWidth), LinearLayout.LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            tabsContainer.addView(tab, lp);
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(
                    getResources().getColor(i == currentTab ? R.color.color_FF3D3D : R.color.color_333333));
        }
        // getChildAt returns null for an index outside the children, which skips scrolling.
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab != null) {
            // Centers the tab: with a view width of 1080, a tab left of 1200 and a tab width of
            // 200, this scrolls to 1200 - 440 = 760.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        // Example at density 3: a 20 dp indicator is 60 px, so under a tab at left 200 with width
        // 300 it spans 320 to 380 and is 6 px tall at the bottom edge.
        float width = indicatorWidth > 0 ? ScreenUtils.dp2px(getContext(), indicatorWidth) : tab.getWidth();
        float left = tab.getLeft() + (tab.getWidth() - width) / 2;
        float height = ScreenUtils.dp2px(getContext(), 2);
        canvas.drawRect(left, getHeight() - height, left + width, getHeight(), indicatorPaint);
    }
}
