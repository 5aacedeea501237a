/*
 * Row of equal-width text tabs, each switching which Fragment is shown in one container, with tabs
 * and Fragments paired by list index. setTabData builds the tab views, adds every Fragment hidden
 * in one transaction and clears the selection. setCurrentTab then colors the chosen tab and shows
 * its Fragment while hiding the rest.
 */
package com.zm.importmall.auxiliary.widget.tablayout;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.widget.tablayout.entity.TabEntity;

import java.util.ArrayList;

/**
 * 等宽的一排 tab；给了 Fragment 时，Fragment 一次性加入容器，切换 tab 时只 show/hide。
 */
public class CommonTabLayout extends LinearLayout {

    private final ArrayList<TextView> tabViews = new ArrayList<>();
    private ArrayList<Fragment> fragments;
    private FragmentManager fragmentManager;
    /**
     * -1 means no tab is selected, so the first setCurrentTab call is not skipped by the
     * same-index check.
     */
    private int currentTab = -1;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * fragmentList must be non-null and in the same order as tabs; calling this again rebuilds the
     * tab views.
     */
    public void setTabData(ArrayList<TabEntity> tabs, FragmentActivity activity, int containerViewId, ArrayList<Fragment> fragmentList) {
        removeAllViews();
        tabViews.clear();
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(tabs.get(i).getTabTitle());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(index);
                }
            });
            // Width 0 with weight 1 splits the row evenly: four tabs across 1080 px get 270 px
            // each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabViews.add(tab);
        }
        fragments = fragmentList;
        fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(containerViewId, fragment).hide(fragment);
        }
        transaction.commit();
        // Until setCurrentTab runs, no tab is highlighted and every Fragment stays hidden.
        currentTab = -1;
    }

    public void setCurrentTab(int index) {
        // Reselecting the current tab, or passing an index outside the tab count, does nothing.
        if (index == currentTab || index < 0 || index >= tabViews.size()) {
            return;
        }
        currentTab = index;
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setTextColor(getResources().getColor(i == index ? R.color.color_FF3D3D : R.color.color_333333));
        }
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Iterates the Fragment list, so a tab index past its end hides every Fragment.
            for (int i = 0; i < fragments.size(); i++) {
                if (i == index) {
                    transaction.show(fragments.get(i));
                } else {
                    transaction.hide(fragments.get(i));
                }
            }
            transaction.commit();
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }
}
