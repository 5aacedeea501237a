/*
 * Hosts the home tabs: a ViewPagerEx with three pages linked to a SlidingTabLayout, plus search
 * and message buttons. onCreateView inflates once and reuses the view afterwards. initViews sizes
 * the tabs from the screen width and installs a FragmentStatePagerAdapter that creates page
 * fragments by position. It links the tab layout to the pager only after that adapter is in place.
 */
package com.zm.importmall.module.home.homeview;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseFragment;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.auxiliary.widget.others.ViewPagerEx;
import com.zm.importmall.auxiliary.widget.tablayout.SlidingTabLayout;
import com.zm.importmall.module.home.HomeSearchActivity;
import com.zm.importmall.module.user.MessageActivity;

public class HomeRegionFragment extends BaseFragment {
    private View rootView;

    private ViewPagerEx viewPager;
    private SlidingTabLayout tabLayout;

    /**
     * The array length sets the page count and each entry gives a tab title, so a new tab needs
     * both an entry here and a case in getItem.
     */
    private String[] titles = {"推荐", "热门", "特卖"};

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_home_region, container, false);
            initViews();
        }

        return rootView;
    }

    private void initViews() {
       rootView.findViewById(R.id.home_search_iv).setOnClickListener(navClickListener);
       rootView.findViewById(R.id.home_message_iv).setOnClickListener(navClickListener);

       viewPager = rootView.findViewById(R.id.viewPager);
       viewPager.setPagingEnabled(true);

       // Tab width is the screen width converted to dp by ScreenUtils.pxToDp, divided by 5.2 and
       // truncated; for example, 360 dp gives 69.
       int tabWidth = (int) (ScreenUtils.pxToDp(getContext(), ScreenUtils.getScreenWidth(getContext())) / 5.2);
       tabLayout = rootView.findViewById(R.id.tab_layout);
       tabLayout.setTabWidth(tabWidth);
       tabLayout.setIndicatorWidth(tabWidth);

       // The child fragment manager makes the pages belong to this fragment. getItem is called
       // when a page must be created, so it returns a new instance each time.
       viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
           @Override
           public Fragment getItem(int position) {
               BaseFragment fragment ;
               // Position 0 is recommend and 1 is classify; every other position, here only 2,
               // gets HomeOtherFragment.
               switch (position){
                   case 0:
                       fragment = new HomeRecommendFragment();
                       break;
                   case 1:
                       fragment = new HomeClassifyFragment();
                       break;
                   default:
                       fragment = new HomeOtherFragment();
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

       viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
           @Override
           public void onPageSelected(int position) {
               super.onPageSelected(position);
           }
       });

       // Called after setAdapter, so the pager already has its adapter and page titles when the
       // tab layout is linked.
       tabLayout.setViewPager(viewPager);


    }


    /**
     * Routes the two toolbar icons by view id to the search screen or the messages screen.
     */
    private View.OnClickListener navClickListener = v -> {

        if (v.getId() == R.id.home_search_iv){
            startActivity(new Intent(rootView.getContext(), HomeSearchActivity.class));
        }else if (v.getId() == R.id.home_message_iv){
            startActivity(new Intent(rootView.getContext(), MessageActivity.class));
        }
    };
}
