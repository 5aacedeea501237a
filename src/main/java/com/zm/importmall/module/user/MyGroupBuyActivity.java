/*
 * Shows group-buy orders in three swipeable tabs, "团购中", "团购成功" and "团购失败", by linking a
 * SlidingTabLayout to a ViewPagerEx. For each tab the pager adapter builds a MyGroupBuyFragment
 * with type 1, 2 or 3 when UserFragment.groupBuyCounts holds a positive count under that tab's
 * title, and an OrderNoFragment otherwise. The counts are read whenever the adapter creates a
 * page, so they must be filled before this screen opens for any list to appear.
 */
package com.zm.importmall.module.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.base.BaseFragment;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.auxiliary.widget.others.ViewPagerEx;
import com.zm.importmall.auxiliary.widget.tablayout.SlidingTabLayout;

public class MyGroupBuyActivity extends BaseActivity {
    private ViewPagerEx viewPager;
    private SlidingTabLayout tabLayout;
    /**
     * The order here fixes both the tab labels and the types 1 to 3 used in getItem; the same
     * strings are the keys looked up in UserFragment.groupBuyCounts.
     */
    private String[] titles = {"团购中", "团购成功", "团购失败"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_buy_order);
        tabLayout = (SlidingTabLayout) this.findViewById(R.id.tab_layout_group_buy_order);
        // Gives the tabs equal widths: the screen width passed through pxToDp is divided by the
        // tab count and truncated, so 361 gives 120.33, stored as 120.
        final int tabWidth = (int) ((float) ScreenUtils.pxToDp(this, ScreenUtils.getScreenWidth(this)) / titles.length);
        tabLayout.setTabWidth(tabWidth);
        tabLayout.setIndicatorWidth(tabWidth);
        viewPager = (ViewPagerEx) this.findViewById(R.id.vp_order);
        viewPager.setScrollEnabled(true);
        // A limit equal to the tab count keeps all three pages alive, so swiping doesn't destroy
        // them or rebuild them from the counts.
        viewPager.setOffscreenPageLimit(titles.length);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                BaseFragment fragment;
                switch (position) {
                    case 0:
                        // The null check comes first because comparing a missing entry with 0
                        // would unbox null and throw.
                        if (UserFragment.groupBuyCounts.get("团购中") != null && UserFragment.groupBuyCounts.get("团购中") > 0) {
                            MyGroupBuyFragment frag = new MyGroupBuyFragment();
                            frag.setType(1);
                            fragment = frag;
                        } else {
                            fragment = new OrderNoFragment();
                        }
                        break;
                    case 1:
                        if (UserFragment.groupBuyCounts.get("团购成功") != null && UserFragment.groupBuyCounts.get("团购成功") > 0) {
                            MyGroupBuyFragment frag = new MyGroupBuyFragment();
                            frag.setType(2);
                            fragment = frag;
                        } else {
                            fragment = new OrderNoFragment();
                        }
                        break;
                    // Any position above 1 lands here; with getCount at 3, that is only position
                    // 2.
                    default:
                        if (UserFragment.groupBuyCounts.get("团购失败") != null && UserFragment.groupBuyCounts.get("团购失败") > 0) {
                            MyGroupBuyFragment frag = new MyGroupBuyFragment();
                            frag.setType(3);
                            fragment = frag;
                        } else {
                            fragment = new OrderNoFragment();
                        }
                        break;
                }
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
        // Selects tab 1 and then tab 0, so the screen ends on the first tab.
        selectTab(1);
        selectTab(0);
    }

    //同时切换Tab和页面
    private void selectTab(int position) {
        tabLayout.setCurrentTab(position);//设置为选中的Tab
        viewPager.setCurrentItem(position);//设置为选中的Pager
    }
}
