/*
 * Main screen with four bottom tabs, each paired by position with one Fragment through
 * CommonTabLayout. After building the tabs it selects the first one and then acts on the intent
 * extras, and it does so again whenever a new intent arrives.
 */
package com.zm.importmall.entrance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.scheme.SchemeLauncher;
import com.zm.importmall.auxiliary.widget.tablayout.CommonTabLayout;
import com.zm.importmall.auxiliary.widget.tablayout.entity.SimpleTabEntity;
import com.zm.importmall.auxiliary.widget.tablayout.entity.TabEntity;
import com.zm.importmall.module.classify.ClassifyFragment;
import com.zm.importmall.module.discovery.DiscoveryFragment;
import com.zm.importmall.module.home.homeview.HomeRegionFragment;
import com.zm.importmall.module.user.UserFragment;

import java.util.ArrayList;

/**
 * 首页：底部 首页 / 分类 / 发现 / 我的 四个 tab，页面只加入一次，切换时 show/hide。
 * extra "index"（字符串）选中 tab，extra "url" 交给 SchemeLauncher 打开。
 */
public class MainActivity extends BaseActivity {

    private CommonTabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabLayout = (CommonTabLayout) findViewById(R.id.home_common_tab_layout);

        ArrayList<TabEntity> tabs = new ArrayList<>();
        tabs.add(new SimpleTabEntity("首页"));
        tabs.add(new SimpleTabEntity("分类"));
        tabs.add(new SimpleTabEntity("发现"));
        tabs.add(new SimpleTabEntity("我的"));

        // Order must match the tab titles above, since CommonTabLayout pairs tabs and Fragments by
        // index.
        ArrayList<Fragment> fragments = new ArrayList<>();
        // 首页
        fragments.add(new HomeRegionFragment());
        // 分类
        fragments.add(new ClassifyFragment());
        // 发现
        fragments.add(new DiscoveryFragment());
        // 我的
        fragments.add(new UserFragment());

        tabLayout.setTabData(tabs, this, R.id.main_fragment_container, fragments);
        // Must follow setTabData, which leaves every Fragment hidden and no tab selected.
        tabLayout.setCurrentTab(0);
        // Handled after tab 0 is selected, so an "index" extra overrides the default.
        handleExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent for later reads.
        setIntent(intent);
        handleExtras(intent);
    }

    private void handleExtras(Intent intent) {
        // scheme 链接 native?name=home&index=1 传来的 index 是字符串
        String index = intent.getStringExtra("index");
        if (!TextUtils.isEmpty(index)) {
            // Integer.parseInt throws on text that is not a whole number; a number outside 0 to 3
            // is ignored by setCurrentTab.
            tabLayout.setCurrentTab(Integer.parseInt(index));
        }
        // 推送带来的链接
        String url = intent.getStringExtra("url");
        // Runs for every intent that carries a url, including ones delivered through onNewIntent.
        if (!TextUtils.isEmpty(url)) {
            SchemeLauncher.open(this, url);
        }
    }
}
