package com.zm.importmall.entrance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.widget.tablayout.CommonTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesMainWithItsTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        CommonTabLayout tabs = (CommonTabLayout) main.findViewById(R.id.home_common_tab_layout);
        assertEquals(4, tabs.getChildCount());
        assertEquals("首页", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("我的", ((TextView) tabs.getChildAt(3)).getText().toString());
        assertEquals(0, tabs.getCurrentTab());
    }

    @Test
    public void indexOneSelectsClassifyTab() {
        Intent intent = new Intent().putExtra("index", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        CommonTabLayout tabs = (CommonTabLayout) main.findViewById(R.id.home_common_tab_layout);
        assertEquals(1, tabs.getCurrentTab());
    }
}
