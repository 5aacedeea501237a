/*
 * Checks the start path: the splash screen hands over to the main screen, which has four tabs
 * starting on the first. A deep link given to the splash screen is started separately after the
 * main screen, so the link's extras reach the link's target and not the main screen.
 */
package com.zm.importmall.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.TestSupport;
import com.zm.importmall.auxiliary.widget.tablayout.CommonTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void server() {
        // Calls TestSupport.server() before each test so that it runs ahead of any screen this
        // test class builds.
        TestSupport.server();
    }

    /**
     * Looks up the tab bar of a built main screen; it holds one child view per tab.
     */
    private static CommonTabLayout tabs(MainActivity main) {
        return (CommonTabLayout) main.findViewById(R.id.home_common_tab_layout);
    }

    @Test
    public void startReachesMainWithItsTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Four tabs, whose first and last labels are checked below.
        assertEquals(4, tabs(main).getChildCount());
        assertEquals("首页", ((TextView) tabs(main).getChildAt(0)).getText().toString());
        assertEquals("我的", ((TextView) tabs(main).getChildAt(3)).getText().toString());
        assertEquals(0, tabs(main).getCurrentTab());
    }

    @Test
    public void deepLinkIsHandedOnAfterMain() {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mallapp://www.mallapp.example/native?name=home&index=3"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // 后启动的先取出：先是链接指向的页面，再是首页
        assertEquals("3", shadowOf(splash).getNextStartedActivity().getStringExtra("index"));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main intent carries no index, so only the link's own intent moves the tab.
        assertNull(main.getStringExtra("index"));
    }
}
