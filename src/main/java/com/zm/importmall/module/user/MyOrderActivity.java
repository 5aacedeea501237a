/*
 * Shows the user's orders in four swipeable tabs: awaiting payment, awaiting share, awaiting
 * shipment and awaiting receipt. Each tab holds either an order-list fragment for one status code
 * or an empty-state fragment. Which one a tab gets depends on the per-status counts in
 * UserFragment.payStatusCounts, which are read each time the adapter builds a page. The starting
 * tab comes from the "selectPos" extra, and the page listener keeps currentPosition in step with
 * swipes. An EventBus message from UserFragment resets the adapter so the pages are rebuilt
 * against fresh counts, then returns to the tab the user was on.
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
import com.zm.importmall.module.discovery.entity.EventHuoDong;

import de.greenrobot.event.EventBus;

/**
 * 我的订单Activity
 *
 */
public class MyOrderActivity extends BaseActivity {

	private SlidingTabLayout tabLayout;
	private ViewPagerEx viewPager;
	private FragmentStatePagerAdapter pagerAdapter;
	private String[] titles = {"待付款", "待分享", "待发货", "待收货"};
	/**
	 * Index of the selected tab. It is set from the intent, updated on every page change and
	 * reused when the adapter is reset.
	 */
	private int currentPosition = 0;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		// Registered here and unregistered in onDestroy, so onEventMainThread only receives events
		// while the activity exists.
		EventBus.getDefault().register(this);

		currentPosition = getIntent().getIntExtra("selectPos", 0);

		tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout_order);
		// Splits the screen width, as converted by ScreenUtils.px2dp, evenly across the four tabs;
		// for example a result of 360 gives a tab and indicator width of 90 each.
		int tabWidth = (int) (1.0f * ScreenUtils.px2dp(this, ScreenUtils.getScreenWidth(this)) / titles.length);
		tabLayout.setTabWidth(tabWidth);
		tabLayout.setIndicatorWidth(tabWidth);
		viewPager = (ViewPagerEx) findViewById(R.id.vp_order);
		viewPager.setScrollable(true);
		// A limit equal to the tab count keeps every page alive once it has been created.
		viewPager.setOffscreenPageLimit(titles.length);
		pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				BaseFragment fragment;
				switch (position) {
					case 0:
						// The null check avoids unboxing a missing count; a null or zero count
						// shows OrderNoFragment instead of a list. The status codes 13, 23, 51 and
						// 53 match the orderState values handled in MyOrderDetailsActivity.
						if (UserFragment.payStatusCounts.get("待付款") != null && UserFragment.payStatusCounts.get("待付款") > 0) {
							MyOrderFragment orderFragment = new MyOrderFragment();
							fragment = orderFragment;
							orderFragment.setStatus(13);
						} else {
							fragment = new OrderNoFragment();
						}
						break;
					case 1:
						if (UserFragment.payStatusCounts.get("待分享") != null && UserFragment.payStatusCounts.get("待分享") > 0) {
							MyOrderFragment orderFragment = new MyOrderFragment();
							fragment = orderFragment;
							orderFragment.setStatus(23);
						} else {
							fragment = new OrderNoFragment();
						}
						break;
					case 2:
						if (UserFragment.payStatusCounts.get("待发货") != null && UserFragment.payStatusCounts.get("待发货") > 0) {
							MyOrderFragment orderFragment = new MyOrderFragment();
							fragment = orderFragment;
							orderFragment.setStatus(51);
						} else {
							fragment = new OrderNoFragment();
						}
						break;
					default:
						if (UserFragment.payStatusCounts.get("待收货") != null && UserFragment.payStatusCounts.get("待收货") > 0) {
							MyOrderFragment orderFragment = new MyOrderFragment();
							fragment = orderFragment;
							orderFragment.setStatus(53);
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
		};

		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				currentPosition = position;

			}
		});
		tabLayout.setViewPager(viewPager);

		// When starting on tab 0, selecting tab 1 first makes the move to 0 a real change of page
		// rather than a repeat of the item that is already current.
		if (currentPosition == 0) {
			selectTab(1);
			selectTab(0);
		} else {
			selectTab(currentPosition);
		}
	}


	/**
	 * 重新设置适配器并回到当前tab
	 */
	public void resetAdapter() {
		// Setting the adapter again makes the pager ask getItem for its pages anew, so each tab
		// re-checks payStatusCounts and can swap between the list and the empty page.
		viewPager.setAdapter(pagerAdapter);
		selectTab(currentPosition);
	}

	/**
	 * @param position 要选中的tab
	 */
	private void selectTab(int position) {
		tabLayout.setCurrentTab(position);
		viewPager.setCurrentItem(position);
	}

	public void onEventMainThread(EventHuoDong entity) {
		if ("UserFragment".equals(entity.message)) {
			resetAdapter();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
