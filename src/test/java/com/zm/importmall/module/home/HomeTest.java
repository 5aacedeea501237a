/*
 * Tests the home tab of MainActivity, the search screen and the filtered goods grid under
 * Robolectric against TestSupport's server. Small helpers do the shared steps: main builds the
 * activity after the server and an optional login, count reads a list's items, next takes the next
 * started intent, idle advances the main looper's clock, swipe drags a card, and tapBanner finds
 * the banner page that opens a given screen. Tests that change the server's catalogue undo the
 * change in a finally block, because the server is shared by the tests of the JVM.
 */
package com.zm.importmall.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zm.importmall.R;
import com.zm.importmall.TestSupport;
import com.zm.importmall.auxiliary.widget.banner.VpBanner;
import com.zm.importmall.auxiliary.widget.dialog.UpdateDialog;
import com.zm.importmall.entrance.MainActivity;
import com.zm.importmall.module.classify.CommonClassifyActivity;
import com.zm.importmall.module.classify.GoodsListActivity;
import com.zm.importmall.module.trade.GoodsDetail;
import com.zm.importmall.module.user.ActivityLogin;
import com.zm.importmall.module.user.MessageActivity;
import com.zm.importmall.module.user.session.UserStorage;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The home tab of MainActivity against the stand-in catalogue: its top bar, 推荐, 热门, 特卖, the
 * update offer, banner links, search and the filtered goods grid.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The server is started before the activity is built, and login is optional, so a test can
     * choose whether it starts logged in.
     */
    static MainActivity main(boolean login) {
        TestSupport.server();
        if (login) {
            TestSupport.login();
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Items of a RecyclerView, or of the one inside a BargainRecommendedView. */
    static int count(View list) {
        View rv = list instanceof RecyclerView ? list : ((ViewGroup) list).getChildAt(0);
        // Any other view that is not a RecyclerView and does not hold one as its first child makes
        // one of the casts fail.
        return ((RecyclerView) rv).getAdapter().getItemCount();
    }

    /**
     * Each call takes one intent off the queue, so successive calls see successive starts, and
     * null once none are left.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void idle(long millis) {
        // Advances the main looper's clock and runs tasks that become due, so delayed posts such
        // as auto-play or animation steps run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drags the top card of a card stack to the right and lets the swipe finish. */
    static void swipe(RecyclerView cards) {
        // The last child is the top card of the stack.
        View top = cards.getChildAt(cards.getChildCount() - 1);
        float x = top.getLeft() + top.getWidth() / 2f;
        float y = top.getTop() + top.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 40 px, 16 ms apart, carry the finger 400 px right by t + 160. The up event
        // at t + 176 ends at the same x + 400.
        for (int i = 1; i <= 10; i++) {
            cards.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + i * 40, y, 0));
        }
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x + 400, y, 0));
        // Gives the card's swipe animation 2000 ms of looper time to finish.
        idle(2000);
    }

    /** Taps each banner page until one opens the given activity; returns its intent. */
    static Intent tapBanner(MainActivity main, Class<?> target) {
        ViewPager banner = main.findViewById(R.id.banner_vp);
        // Pages that start nothing give null, and a page that starts another screen has its intent
        // consumed. Only child views of the pager are tried.
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).performClick();
            Intent intent = next(main);
            if (intent != null && intent.getComponent().getClassName().equals(target.getName())) {
                return intent;
            }
        }
        throw new AssertionError("no banner opens " + target.getSimpleName());
    }

    @Test
    public void topBarHasThreeTabsSearchAndMessages() {
        MainActivity main = main(true);
        // The tab layout's first child holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("热门", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(2).performClick();
        // Tapping the third tab must switch the pager to index 2.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());

        main.findViewById(R.id.home_search_iv).performClick();
        assertEquals(HomeSearchActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.home_message_iv).performClick();
        assertEquals(MessageActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void recommendShowsItsSectionsAndOpensThem() {
        MainActivity main = main(true);
        RecyclerView sale = main.findViewById(R.id.rlv_home_recommend_sale);
        RecyclerView newGoods = main.findViewById(R.id.rlv_home_recommend_new);
        RecyclerView top10 = main.findViewById(R.id.rlv_home_recommend_top10);
        GridView school = main.findViewById(R.id.home_recommend_school_gv);
        GridView classify = main.findViewById(R.id.home_recommend_classify_gv);
        View bargain = main.findViewById(R.id.home_recommend_brv);
        // Waits until all six sections have loaded their items.
        TestSupport.waitUntil(() -> count(sale) == 3 && count(newGoods) == 4 && count(top10) == 10
                && school.getCount() == 3 && classify.getCount() == 3 && count(bargain) == 25);

        // a guide label opens its category tabs
        school.performItemClick(school.getChildAt(1), 1, 1);
        Intent labels = next(main);
        assertEquals(CommonClassifyActivity.class.getName(), labels.getComponent().getClassName());
        assertEquals("校园派", labels.getStringExtra("TITLE"));
        assertEquals(1, labels.getIntExtra("CLICK", -1));
        assertEquals(3, ((List<?>) labels.getSerializableExtra("DATA")).size());

        // new goods and the top card open the product; a swiped card goes to the back
        newGoods.getChildAt(0).performClick();
        // Product ids come from the catalogue data. The top card is the last child, and swiping
        // moves it to the back, so the count stays 10 and a new card is on top.
        assertEquals(24, next(main).getIntExtra("productId", 0));
        top10.getChildAt(top10.getChildCount() - 1).performClick();
        assertEquals(18, next(main).getIntExtra("productId", 0));
        swipe(top10);
        assertEquals(10, count(top10));
        top10.getChildAt(top10.getChildCount() - 1).performClick();
        assertEquals(13, next(main).getIntExtra("productId", 0));

        // 调戏同学 opens the community
        main.findViewById(R.id.home_recommend_tease_classmate).performClick();
        assertEquals(HomeCommunityActivity.class.getName(), next(main).getComponent().getClassName());

        // pull to refresh shows what the server holds now
        JsonObject label = new JsonObject();
        // An extra guide label is added to the server's data. The sale section grows from 3 to 4
        // only if the refresh fetched again.
        label.addProperty("guideLabelType", 2);
        label.addProperty("guideLabelId", 204);
        label.addProperty("guideLabelName", "夜宵");
        TestSupport.server().catalogue().getAsJsonArray("guideLabels").add(label);
        try {
            ((com.scwang.smartrefresh.layout.SmartRefreshLayout) main.findViewById(R.id.smart_refresh_ly)).autoRefresh();
            // Lets the refresh's delayed start run before the test polls for the new count.
            idle(1000);
            TestSupport.waitUntil(() -> count(sale) == 4);
        } finally {
            TestSupport.server().catalogue().getAsJsonArray("guideLabels").remove(label);
        }
    }

    @Test
    public void newerVersionOffersTheUpdateAndInstallsIt() throws Exception {
        // Raising versionCode to 2 makes the server offer a newer version. The url points at a
        // four-byte file saved on the server.
        JsonObject version = TestSupport.server().catalogue().getAsJsonObject("appVersion");
        version.addProperty("versionCode", 2);
        version.addProperty("remark", "新版本");
        version.addProperty("url", TestSupport.server().saveFile(new byte[]{1, 2, 3, 4}, "apk"));
        try {
            MainActivity main = main(true);
            // API 26+: first the "install unknown apps" setting, then the dialog
            TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent settings = next(main);
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
            assertEquals("package:com.zm.importmall", settings.getDataString());
            // Answering that setting with RESULT_OK is what leads to the update dialog.
            shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
            UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("新版本", ((TextView) dialog.findViewById(R.id.update_dialog_message)).getText().toString());

            // 更新: the apk is downloaded and handed to the installer
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            TestSupport.forgetFileRoots();
            dialog.findViewById(R.id.update_dialog_message_ok).performClick();
            // a second tap during the download starts no second one
            dialog.findViewById(R.id.update_dialog_message_ok).performClick();
            // Both taps are made before waiting, so a second download would have the same chance
            // to start.
            TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent install = next(main);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // Real time for a second download to finish, then idle(0) runs anything it posted. A
            // null next intent shows that only one installer start happened.
            Thread.sleep(500);
            idle(0);
            assertEquals(null, next(main));
        } finally {
            // Restored even on failure so other tests see no update offer.
            version.addProperty("versionCode", 1);
        }
    }

    @Test
    public void hotTabSwipesCardsAndListsHotGoods() {
        MainActivity main = main(true);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        TextView name = main.findViewById(R.id.rlv_home_classify_handSlide_tv);
        RecyclerView cards = main.findViewById(R.id.rlv_home_classify_handSlide);
        View hot = main.findViewById(R.id.home_classify_brv);
        // Waits for the first card's name, four visible cards and four hot goods.
        TestSupport.waitUntil(() -> name.getText().length() > 0 && cards.getChildCount() == 4 && count(hot) == 4);
        assertEquals("芒果干", name.getText().toString());
        swipe(cards);
        // After a swipe, the name shows the new top card.
        assertEquals("品客洋葱味薯片", name.getText().toString());
        cards.getChildAt(cards.getChildCount() - 1).performClick();
        assertEquals(14, next(main).getIntExtra("productId", 0));
    }

    @Test
    public void saleTabListsTheBargains() {
        MainActivity main = main(true);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        View sale = main.findViewById(R.id.home_other_brv);
        TestSupport.waitUntil(() -> count(sale) == 4);
        RecyclerView list = (RecyclerView) ((ViewGroup) sale).getChildAt(0);
        TextView price = list.getChildAt(0).findViewById(R.id.rv_recommend_item_price);
        // The price is shown as ¥ followed by the number with its decimal part.
        assertEquals("¥72.0", price.getText().toString());
    }

    @Test
    public void bannerOpensItsPageOrAsksForLogin() {
        MainActivity main = main(true);
        TestSupport.waitUntil(() -> main.findViewById(R.id.banner_vp) != null);
        Intent goods = tapBanner(main, GoodsDetail.class);
        // Accepts any of three product ids, because tapBanner returns the first page that opens
        // the product screen.
        assertTrue(goods.getStringExtra("productId").matches("5|1|7"));

        // An empty authorization counts as logged out, so a banner that needs login opens the
        // login screen instead.
        UserStorage.saveAuthorization(main, "");
        tapBanner(main, ActivityLogin.class);
    }

    @Test
    public void bannerTakesEarlyTouchesAndListenersAndPlaysOnAfterACancelledTouch() {
        MainActivity main = main(true);
        // touched and given a click listener before its data has come
        VpBanner early = new VpBanner(main);
        View.OnClickListener listener = v -> { };
        early.setOnClickListener(listener);
        early.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        TestSupport.waitUntil(() -> early.getChildCount() > 0 && main.findViewById(R.id.banner_vp) != null);
        assertSame(listener, shadowOf((View) early.findViewById(R.id.banner_vp)).getOnClickListener());

        // a parent taking a touch over leaves the banner playing
        ViewPager banner = main.findViewById(R.id.banner_vp);
        // A down followed by a cancel simulates a parent taking the touch over. 4100 ms of looper
        // time must then move the pager exactly one page on.
        int at = banner.getCurrentItem();
        banner.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        banner.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        idle(4100);
        assertEquals(at + 1, banner.getCurrentItem());
    }

    @Test
    public void searchShowsHotKeysKeepsHistoryAndOpensTheGoodsList() {
        TestSupport.server();
        // Built without login; the hot keys need only the server.
        HomeSearchActivity search = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        GridView hot = search.findViewById(R.id.home_search_hot_gv);
        TestSupport.waitUntil(() -> hot.getCount() == 6);
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        Intent list = next(search);
        assertEquals(GoodsListActivity.class.getName(), list.getComponent().getClassName());
        // A tapped hot key starts the goods list with type "1" and the key as data.
        assertEquals("1", list.getStringExtra("type"));
        assertEquals("薯片", list.getStringExtra("data"));

        ((TextView) search.findViewById(R.id.home_search_et)).setText("咖啡");
        search.findViewById(R.id.home_search_tv).performClick();
        assertEquals("咖啡", next(search).getStringExtra("data"));

        // A new search screen must list the history newest first: the typed search, then the
        // tapped hot key. History therefore outlives one activity and includes hot-key taps.
        HomeSearchActivity again = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        android.widget.ListView history = again.findViewById(R.id.home_search_history_lv);
        assertEquals("咖啡", history.getAdapter().getItem(0));
        assertEquals("薯片", history.getAdapter().getItem(1));
    }

    @Test
    public void filteredGridSortsByPrice() {
        MainActivity main = main(true);
        TestSupport.waitUntil(() -> main.findViewById(R.id.banner_vp) != null);
        // The grid is built from the very intent that a banner page starts.
        GoodsClassifyFiltrateActivity grid = Robolectric.buildActivity(GoodsClassifyFiltrateActivity.class,
                tapBanner(main, GoodsClassifyFiltrateActivity.class)).setup().get();
        GridView goods = grid.findViewById(R.id.activity_goods_filtrate_classify_gv);
        idle(1500);
        TestSupport.waitUntil(() -> goods.getCount() == 20);

        // Each tap on the price header reverses the order, so the first item changes from one end
        // of the price range to the other.
        grid.findViewById(R.id.activity_goods_filtrate_classify_ll2).performClick();
        idle(1500);
        TestSupport.waitUntil(() -> "气泡苏打水".equals(name(goods, 0)));
        grid.findViewById(R.id.activity_goods_filtrate_classify_ll2).performClick();
        idle(1500);
        TestSupport.waitUntil(() -> "费列罗榛果巧克力".equals(name(goods, 0)));
    }

    /**
     * Returns null while the grid has no item at position, so waitUntil keeps polling instead of
     * throwing.
     */
    static String name(GridView grid, int position) {
        return grid.getCount() > position
                ? ((com.zm.importmall.module.home.entity.HomeCommonAPIEntity) grid.getAdapter().getItem(position)).productName : null;
    }
}
