/*
 * Shows a titled screen of category tabs, one GoodsClassifyFragment per entry of the serialized
 * list passed in the DATA extra, and opens on the tab given by CLICK. onCreate reads the extras
 * and builds the titles array from each entry's guideLabelName. It then sizes the tabs from the
 * screen width and connects the pager adapter to the tab strip. Selection happens last, through
 * selectTab, once both widgets share the same set of pages.
 */
package com.zm.importmall.module.classify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.auxiliary.widget.others.ViewPagerEx;
import com.zm.importmall.auxiliary.widget.tablayout.SlidingTabLayout;
import com.zm.importmall.auxiliary.widget.ui.TitleBar;
import com.zm.importmall.module.home.GoodsClassifyFragment;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity2;

import java.util.ArrayList;
import java.util.List;

public class CommonClassifyActivity extends BaseActivity {
    private SlidingTabLayout tabLayout;
    private ViewPagerEx viewPager;
    private String[] titles;
    /**
     * Replaced by the DATA extra in onCreate before anything reads it, so this initial empty list
     * is never used.
     */
    private List<HomeCommonAPIEntity2> entities = new ArrayList<>();
    private String title = "";
    private int clickIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_classify);

        title = getIntent().getStringExtra("TITLE");
        clickIndex = getIntent().getIntExtra("CLICK", 0);
        // The DATA extra is required, because entities.size() is read right away with no null
        // check. titles is built index for index, so titles[i] and entities.get(i) always describe
        // the same tab.
        entities = (List<HomeCommonAPIEntity2>) getIntent().getSerializableExtra("DATA");
        titles = new String[entities.size()];
        for (int index = 0; index < entities.size(); index++) {
            titles[index] = entities.get(index).guideLabelName;
        }

        TitleBar titlebar = findViewById(R.id.common_classify_titlebar);
        titlebar.getTitleTextView().setText(title + "");
        tabLayout = findViewById(R.id.tab_layout_common_classify);
        final int width = ScreenUtils.getScreenWidth(this);
        // The px2dp result, not the raw pixel width, feeds the tab width calculation below.
        final int screenWidth = ScreenUtils.px2dp(this, width);

        // Up to four tabs share the screen width; with more, four and a half are visible
        int tabWidth;
        // Example with a width of 360: 3 titles give 120 each, and 6 titles give 360 * 2 / 9 = 80,
        // so 4.5 tabs fill the row. With zero titles the float division yields infinity, which the
        // int cast turns into Integer.MAX_VALUE.
        if (titles.length < 5)
            tabWidth = (int) ((float) screenWidth / titles.length);
        else
            tabWidth = (int) ((screenWidth * 2.0f) / 9);

        tabLayout.setTabWidth(tabWidth);
        tabLayout.setIndicatorWidth(tabWidth);

        viewPager = findViewById(R.id.vp_common_classify);
        viewPager.setScrollEnabled(true);
        // A limit equal to the page count keeps every page retained, so each category's fragment
        // is built once and keeps its loaded state while the user swipes.
        viewPager.setOffscreenPageLimit(titles.length);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets a fresh fragment that carries the guideLabelId of the matching
                // entry.
                GoodsClassifyFragment fragment = new GoodsClassifyFragment();
                fragment.setCategoryId(entities.get(position).guideLabelId);
                return fragment;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
        tabLayout.setViewPager(viewPager);
        selectTab(clickIndex);
    }

    /**
     * Moves both the tab strip and the pager to the same index so the highlighted tab matches the
     * shown page. ViewPager clamps an out-of-range index to the valid range.
     */
    private void selectTab(int position) {
        tabLayout.setCurrentTab(position);
        viewPager.setCurrentItem(position);
    }
}
