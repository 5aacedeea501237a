/*
 * Shows a horizontally paging banner whose entries come from HomeApi.getColumnProducts(2, ...), a
 * request that each constructor starts at once. On success the entries are copied into bannerList,
 * and initViews discards the children, inflates the banner layout and configures a new AutoVPPager
 * sized from the screen width; a failure leaves the view as it was. Until the first success, pager
 * is null, so the click listener waits in a field and setAdapter and setDuration must not be
 * called yet. Touch and drag callbacks ask up to six ancestor levels not to intercept, so outer
 * scrolling containers leave swipes to the pager.
 */
package com.zm.importmall.auxiliary.widget.banner;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.auxiliary.widget.ui.MyGallyPageTransformer;
import com.zm.importmall.module.home.adapter.MyViewpagerAdapter;
import com.zm.importmall.module.home.api.HomeApi;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;

import java.util.ArrayList;
import java.util.List;

public class VpBanner extends LinearLayout {
    private AutoVPPager pager;//轮播控件
    private MyViewpagerAdapter adapter;
    /**
     * The same list object is kept for the view's lifetime: each fetch clears and refills it, and
     * it is handed to the pager and to every new adapter.
     */
    private List<HomeCommonAPIEntity> bannerList = new ArrayList<>();
    /**
     * Each constructor stores this before the fetch starts; the success callback passes it to
     * initViews, the screen-size lookup and the adapter.
     */
    private Context context;
    /**
     * Kept until the pager exists, since a caller may set it before the first fetch completes.
     */
    private View.OnClickListener clickListener;

    public VpBanner(Context context) {
        super(context);
        this.context = context;
        // Fetching from the constructor means every created or inflated banner issues its own
        // request.
        getBannerData();
    }

    public VpBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getBannerData();
    }

    public VpBanner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        getBannerData();
    }

    /**
     * Before the first completed fetch the listener is only kept; initViews hands it to the pager.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
        if (pager != null) {
            pager.setOnClickListener(listener);
        }
    }

    /**
     * This method and setDuration use pager without a check, so they are only valid after the
     * first successful fetch. This is the only place the adapter field is set, and onPageSelected
     * checks that field.
     */
    public void setAdapter(MyViewpagerAdapter adapter) {
        this.adapter = adapter;
        this.pager.setAdapter(this.adapter);
    }


    public void setDuration(int duration) {
        pager.setDuration(duration);
    }

    /**
     * Runs on every successful fetch and rebuilds the child views from the new list.
     */
    private void initViews(Context context) {
        // Clearing first keeps a single copy of the layout when getBannerData runs again.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.home_vp_banner, this, true);

        pager = (AutoVPPager) findViewById(R.id.banner_vp);
        // Keeps three pages on each side of the current one attached.
        pager.setOffscreenPageLimit(3);
        // Width and height are 620/750 and 280/750 of the screen width, rounded down by integer
        // division: on a 1080 px screen that gives 892 px by 403 px.
        int bannerWidth = ScreenUtils.getScreenWidth(context) * 620 / 750;
        int bannerHeight = ScreenUtils.getScreenWidth(context) * 280 / 750;
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        // A pager without layout params gets the computed width but fills the parent's height;
        // otherwise both computed sizes replace the inflated ones.
        if (params == null) {
            params = new ViewGroup.LayoutParams(bannerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = bannerWidth;
            params.height = bannerHeight;
        }
        pager.setData(bannerList);
        pager.setLayoutParams(params);
        pager.setPageMargin(0);
        pager.setPageTransformer(true, new MyGallyPageTransformer());
        // Each fetch gives a fresh adapter straight to the pager; the adapter field is not updated
        // here.
        pager.setAdapter(new MyViewpagerAdapter(bannerList, context));
        // Starts deep into the position range instead of at 0; onPageSelected folds positions back
        // with a modulo, so 2000 with 5 entries gives 0.
        pager.setCurrentItem(2000);
        pager.setDuration(1500);
        pager.setOnPageChangeListener(createPageChangeListener());
        // Reapplies the listener saved by setOnClickListener, because each rebuild creates a new
        // pager.
        if (clickListener != null) {
            pager.setOnClickListener(clickListener);
        }
    }

    /**
     * Public, so a caller can fetch again; each success rebuilds the child views through
     * initViews.
     */
    public void getBannerData() {
        HomeApi.getColumnProducts(2, new HomeApi.ProductListCallback() {
            @Override
            public void onSuccess(List<HomeCommonAPIEntity> list) {
                bannerList.clear();
                bannerList.addAll(list);
                initViews(context);
            }

            // Errors are ignored: the previous entries and views stay in place.
            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Asks up to six ancestor levels not to intercept, so enclosing scroll containers leave
     * horizontal drags to the banner. Before the first completed fetch there is no pager to ask for.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pager != null && pager.getParent() != null) {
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
        // The disallow requests are made for every event type, and the return value is whatever
        // LinearLayout decides.
        return super.onTouchEvent(ev);
    }

    /**
     * Number of fetched entries; 0 before the first success.
     */
    public int getRealCount() {
        return bannerList != null ? bannerList.size() : 0;
    }

    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs only after setAdapter has been called, since initViews never assigns the
                // adapter field; the position is then reduced modulo the entry count.
                if (adapter != null) {
                    int count = getRealCount();
                    int newPosition = position % count;

                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // On API 10 and below, the direct parent is asked not to intercept at every scroll
                // step.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    pager.getParent().requestDisallowInterceptTouchEvent(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // Walks the same six-level ancestor chain as onTouchEvent when a drag starts;
                    // the idle and settling states do nothing.
                    case ViewPager.SCROLL_STATE_DRAGGING:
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
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        };
    }
}
