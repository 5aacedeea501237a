/*
 * Hosts two message tabs, '系统消息' and '通知消息', each backed by its own MessageFragment whose tab type
 * decides which messages it requests.
 */
package com.zm.importmall.module.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.widget.tablayout.CommonTabLayout;
import com.zm.importmall.auxiliary.widget.tablayout.entity.SimpleTabEntity;
import com.zm.importmall.auxiliary.widget.tablayout.entity.TabEntity;

import java.util.ArrayList;

public class MessageActivity extends BaseActivity{

    private CommonTabLayout tabLayout ;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);

        tabLayout = (CommonTabLayout) findViewById(R.id.home_common_tab_layout);

        ArrayList<TabEntity> tabEntities = new ArrayList<>() ;
        tabEntities.add(new SimpleTabEntity("系统消息"));
        tabEntities.add(new SimpleTabEntity("通知消息"));


        ArrayList<Fragment> tabList = new ArrayList<>();
        MessageFragment systemFragment = new MessageFragment();
        // Tab types 0 and 1 become request types 1 and 2 inside MessageFragment, and must be set
        // before the fragment creates its view.
        systemFragment.setTabType(0);
        MessageFragment orderFragment = new MessageFragment();
        orderFragment.setTabType(1);

        tabList.add(systemFragment);
        tabList.add(orderFragment);

        // Titles and fragments pair up by index, and the fragments are shown in fl_my_message; tab
        // 0 is selected first.
        tabLayout.setTabData(tabEntities, this,R.id.fl_my_message, tabList);
        tabLayout.setCurrentTab(0);
    }
}
