/*
 * Shows a coupon screen with three tabs, unused, used and expired. Each tab is a MyTicketFragment
 * in a ViewPagerEx that is linked to a SlidingTabLayout. The title bar's right text opens a
 * TicketRulesDialog. Tab titles, page count and ticket types all follow the order of tabTitles, so
 * adding a tab means changing the array and getItem together.
 */
package com.zm.importmall.module.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.auxiliary.widget.dialog.TicketRulesDialog;
import com.zm.importmall.auxiliary.widget.others.ViewPagerEx;
import com.zm.importmall.auxiliary.widget.tablayout.SlidingTabLayout;
import com.zm.importmall.auxiliary.widget.ui.TitleBar;

public class MyTicketActivity extends BaseActivity {

    private TitleBar titleBar;
    private SlidingTabLayout tabLayout;
    private ViewPagerEx viewPager;

    /**
     * This order fixes the mapping in getItem: index 0 gets ticket type 1, index 1 gets 2 and
     * index 2 gets 3.
     */
    private String[] tabTitles = {"未使用", "已使用", "已过期"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        this.titleBar = findViewById(R.id.titlebar);
        this.titleBar.setRightActionText("使用规则");
        this.titleBar.setRightActionTextColor(getResources().getColor(R.color.color_666666));
        this.titleBar.setTitle("我的优惠券");
        this.titleBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TicketRulesDialog(MyTicketActivity.this).showDialog();
            }
        });


        this.tabLayout = findViewById(R.id.tab_layout_order);
        // The width from ScreenUtils.getTabWidth for the display width is split evenly over the
        // titles. For example, 1080 divided by 3 tabs gives 360 per tab, and the indicator gets
        // the same width.
        final int tabWidth = (int) ((float) ScreenUtils.getTabWidth(this, ScreenUtils.getDisplayWidth(this)) / tabTitles.length);
        this.tabLayout.setTabWidth(tabWidth);
        this.tabLayout.setIndicatorWidth(tabWidth);
        this.viewPager = findViewById(R.id.vp_order);
        this.viewPager.setScrollEnabled(true);
        // The limit equals the tab count, so all three fragments stay alive and none is rebuilt
        // when switching tabs.
        this.viewPager.setOffscreenPageLimit(tabTitles.length);
        this.viewPager.setAdapter(new FragmentStatePagerAdapter(this.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                MyTicketFragment ticketFragment;
                switch (position) {
                    case 0:
                        ticketFragment = new MyTicketFragment();
                        // The type is set right after construction, before the pager attaches the
                        // fragment, so its first load in onCreateView uses it.
                        ticketFragment.setTicketType(1);
                        break;
                    case 1:
                        ticketFragment = new MyTicketFragment();
                        ticketFragment.setTicketType(2);
                        break;
                    // Any position past 1 maps to type 3; getCount keeps positions between 0 and
                    // 2.
                    default: {
                        ticketFragment = new MyTicketFragment();
                        ticketFragment.setTicketType(3);
                    }
                    break;
                }
                return ticketFragment;
            }

            @Override
            public int getCount() {
                return MyTicketActivity.this.tabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return MyTicketActivity.this.tabTitles[position];
            }
        });
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
        this.tabLayout.setViewPager(this.viewPager);

        // Selecting tab 1 and then tab 0 leaves the first tab current, with the tab strip and
        // pager in step.
        selectTab(1);
        selectTab(0);
    }

    /**
     * Moves the tab strip and the pager to the same index, a tab position from 0 to 2.
     */
    private void selectTab(int position) {
        this.tabLayout.setCurrentTab(position);
        this.viewPager.setCurrentItem(position);
    }
}
