/*
 * Checks that app links are routed to the right screens. A web page opened through SchemeLauncher
 * loads in BrowserActivity, and links from that page move the main screen's tabs or answer into
 * the page. Links that reach SplashActivity from outside open only the class their name resolves
 * to, next to the main screen. A link marked as needing login is dropped until TestSupport.login()
 * has run. Robolectric records the intents each activity starts, and the tests read them back to
 * make their checks.
 */
package com.zm.importmall.auxiliary.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.zm.importmall.R;
import com.zm.importmall.TestSupport;
import com.zm.importmall.auxiliary.scheme.ui.BrowserActivity;
import com.zm.importmall.auxiliary.widget.tablayout.CommonTabLayout;
import com.zm.importmall.entrance.MainActivity;
import com.zm.importmall.entrance.SplashActivity;
import com.zm.importmall.module.trade.GoodsDetail;
import com.zm.importmall.module.user.ActivityLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    /**
     * Custom-scheme prefix; each link below appends an action such as native, native_new,
     * isInstall or jump, plus its query string.
     */
    private static final String LINK = "mallapp://www.mallapp.example/";

    @Test
    public void httpLinkOpensBrowserWhoseNativeLinkOpensItsScreen() {
        String page = TestSupport.server().baseUrl() + "wxAuthorize-master/assist/set/about.html";
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // An http(s) page is not opened in place: the launcher starts BrowserActivity from the
        // given activity.
        SchemeLauncher.open(main.get(), page);
        Intent browse = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browse.getComponent().getClassName());

        // The browser is built from the very intent that was recorded, so it receives the page as
        // its extra.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, browse).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.browser_web_view);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // 页面里点 "去首页第 3 个 tab" 的链接
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, LINK + "native?name=home&index=3"));
        // The browser starts the main screen for a result, so the intent comes from the for-result
        // queue rather than the plain one.
        Intent home = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The intent goes to the existing main activity as a new intent, and that is what switches
        // it to tab index 3.
        main.newIntent(home);
        assertEquals(3, ((CommonTabLayout) main.get().findViewById(R.id.home_common_tab_layout)).getCurrentTab());

        // 页面问应用是否已安装，回调在这个页面里执行
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, LINK + "isInstall?callback=onInstalled"));
        // The isInstall link answers by loading a javascript: URL that calls the named callback
        // with 1.
        assertEquals("javascript:(function() {onInstalled(1)})()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void outsideNativeNewLinkOpensOnlyTheAppsOwnScreens() {
        // a_name takes a class path relative to the module package, so trade.GoodsDetail resolves
        // to GoodsDetail; the productId query value arrives as the string extra "5".
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(LINK + "native_new?a_name=trade.GoodsDetail&productId=5"))).setup().get();
        Intent goods = shadowOf(splash).getNextStartedActivity();
        assertEquals(GoodsDetail.class.getName(), goods.getComponent().getClassName());
        assertEquals("5", goods.getStringExtra("productId"));
        // Started intents come back newest first, so the main screen was started before the goods
        // screen.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // This name yields only the main screen, as the null check below shows.
        splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(LINK + "native_new?a_name=user.MySettingActivity"))).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void needLoginLinkOpensOnlyForLoggedInUser() {
        // need_login=1 gates the jump, and everything after url= becomes the page to open.
        String link = LINK + "jump?need_login=1&url=" + TestSupport.server().baseUrl() + "rules.html";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home tab first asks a logged-out user to log in
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        SchemeLauncher.open(main, link);
        // While logged out the link starts nothing, not even another login screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        TestSupport.login();
        SchemeLauncher.open(main, link);
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browse.getComponent().getClassName());
        // The browser receives the url query value unchanged as its "url" extra.
        assertEquals(TestSupport.server().baseUrl() + "rules.html", browse.getStringExtra("url"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
