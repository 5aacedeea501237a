/*
 * A compound banner view that inflates R.layout.ad_banner and links an AutoFlingPager, a
 * GalleryIndicator row of dots and a title line. The adapter given to setAdapter feeds the pager.
 * A data observer on that adapter resets the dot count and the title whenever the data changes. A
 * page change listener maps each virtual pager position back to a real item, then moves the
 * highlighted dot and updates the title. Touches on the banner and drags on the pager ask the
 * enclosing parents not to intercept, so horizontal swipes stay with the pager even inside
 * scrolling containers.
 */
package com.zm.importmall.auxiliary.widget.banner;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.utils.ScreenUtils;

public class Banner extends LinearLayout {
    private AutoFlingPager pager;
    private GalleryIndicator indicator;
    private AutoFlingPagerAdapter<?> adapter;
    private TextView title;
    private RelativeLayout titleLayout;
    /**
     * Width in pixels of the off-state dot bitmap, read in init. It stays 0 if decoding throws.
     */
    private int dotWidth;

    public Banner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public Banner(Context context) {
        super(context);
        init(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        pager.setOnClickListener(l);
    }

    /**
     * The observer only fires after notifyDataSetChanged, which AutoFlingPagerAdapter.setData
     * calls for a non-empty list. Setting the adapter alone does not update the dots or the title.
     */
    public void setAdapter(AutoFlingPagerAdapter<?> adapter) {
        this.adapter = adapter;
        pager.setAdapter(this.adapter);
        this.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                indicator.setCount(Banner.this.adapter.getDataCount());
                title.setText(Banner.this.adapter.getTitle(pager.getCurrentItem()));
            }
        });
    }

    /**
     * Passes through to the pager, which replaces its scroller so each page change takes this many
     * milliseconds. init already sets 850.
     */
    public void setDuration(int duration) {
        pager.setDuration(duration);
    }

    public void startAutoFling() {
        pager.startAutoFling();
    }

    /**
     * When the title is visible, the indicator's layout params width is set to 100dp converted to
     * pixels. Otherwise it is set to fill its parent.
     */
    public void setTitleVisibility(int visible) {
        title.setVisibility(visible);
        ViewGroup.LayoutParams params = this.indicator.getLayoutParams();
        if (visible == View.VISIBLE) {
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, title.getContext().getResources().getDisplayMetrics());
        } else {
            // 轮播点宽度
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Nothing changes unless dotCount is positive. The indicator is then centred horizontally at
     * the bottom of its RelativeLayout parent, with a 12dp right margin and a 7dp bottom margin. A
     * titleLayoutHeight of -1 keeps the title bar's height; any other value is read as dp. A color
     * of -1 keeps the background, and since opaque white is also -1 as an int, it counts as keep.
     */
    public void updateLayout(int dotCount, int titleLayoutHeight, int color) {
        if (dotCount > 0) {
            // 轮播点宽度
            int dotWidthNatural = this.dotWidth * dotCount + ScreenUtils.dp2px(getContext(), 30) * (dotCount - 1);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                 ViewGroup.LayoutParams.WRAP_CONTENT);
            // centerHorizontal
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(0, 0, ScreenUtils.dp2px(getContext(), 12), ScreenUtils.dp2px(getContext(), 7));
            indicator.setLayoutParams(params);
            if (titleLayoutHeight != -1) {
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, titleLayoutHeight, title.getContext().getResources().getDisplayMetrics());
                titleLayout.getLayoutParams().height = height;
            }
            if (color != -1) {
                titleLayout.setBackgroundColor(color);
            }
        }
    }

    private void init(Context context) {
        // Inflating into this layout with attachToRoot set to true must come first, because the
        // findViewById calls below look up its children.
        LayoutInflater.from(getContext()).inflate(R.layout.ad_banner, this, true);

        pager = (AutoFlingPager) findViewById(R.id.pager_adbanner);
        pager.setOnPageChangeListener(createPageChangeListener());
        // Every page change, automatic or after a swipe, animates over 850 ms from here on.
        pager.setDuration(850);
        indicator = (GalleryIndicator) findViewById(R.id.indicator);

        title = (TextView) findViewById(R.id.tv_title);
        titleLayout = (RelativeLayout) findViewById(R.id.indicator_layout);

        try {
            // The bitmap is decoded only to read its width. Any exception leaves dotWidth at 0.
            dotWidth = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.banner_dot_off).getWidth();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Walks up through as many as six ancestors of the pager and asks each one not to
        // intercept this gesture, so a scrolling container around the banner does not take
        // horizontal swipes. Each level is checked for null before the next one is read.
        if (pager.getParent() != null) {
            pager.getParent().requestDisallowInterceptTouchEvent(true);
            if (pager.getParent().getParent() != null) {
                pager.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                if (pager.getParent().getParent().getParent() != null) {
                    pager.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    if (pager.getParent().getParent().getParent().getParent() != null) {
                        pager.getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                        if (pager.getParent().getParent().getParent().getParent().getParent() != null) {
                            pager.getParent().getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                            if (pager.getParent().getParent().getParent().getParent().getParent().getParent() != null) {
                                pager.getParent().getParent().getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    }
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (null != adapter) {
                    // Pager positions run far beyond the data size. For example, with 4 items,
                    // position 10 selects dot and title 10 % 4 = 2.
                    int currentPosition = position % adapter.getDataCount();
                    indicator.setSeletion(currentPosition);
                    title.setText(adapter.getTitle(currentPosition));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // fix horizontal scroll problem
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    // Only on API level 10 and below, every scroll frame asks the direct parent
                    // not to intercept.
                    pager.getParent().requestDisallowInterceptTouchEvent(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // When a drag begins, the same six-level walk as in onTouchEvent runs, so the
                // ancestors stop intercepting for the rest of that gesture. The idle and settling
                // states leave them alone.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (pager.getParent() != null) {
                        pager.getParent().requestDisallowInterceptTouchEvent(true);
                        if (pager.getParent().getParent() != null) {
                            pager.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                            if (pager.getParent().getParent().getParent() != null) {
                                pager.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                                if (pager.getParent().getParent().getParent().getParent() != null) {
                                    pager.getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                                    if (pager.getParent().getParent().getParent().getParent().getParent() != null) {
                                        pager.getParent().getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                                        if (pager.getParent().getParent().getParent().getParent().getParent().getParent() != null) {
                                            pager.getParent().getParent().getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
    }
}
