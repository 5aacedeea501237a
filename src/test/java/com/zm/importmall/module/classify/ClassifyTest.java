/*
 * Tests the classify tab and the goods lists reached from it, from the home search and from guide
 * labels. Each path records the started intent, builds GoodsListActivity or CommonClassifyActivity
 * from it, and waits for the catalogue answer to fill a grid. Load-more is driven by a swipe,
 * followed by 1.6 s of main-looper time for the delayed request. One test briefly corrupts the
 * shared catalogue and restores it in a finally block.
 */
package com.zm.importmall.module.classify;

import static com.zm.importmall.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zm.importmall.R;
import com.zm.importmall.TestSupport;
import com.zm.importmall.entrance.MainActivity;
import com.zm.importmall.module.home.HomeSearchActivity;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity2;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The classify tab and the goods lists that it and the home tab's search open (C1-C3), on the
 * stand-in catalogue's type tree: 零食 (饼干糕点, 膨化果干, 糖果巧克力), 饮品, 日用.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassifyTest {

    /**
     * Set by classifyTab() and read by started(), so started() only works after classifyTab() has
     * run.
     */
    private MainActivity main;

    /** The classify tab of the main screen, once its type tree has loaded. */
    private View classifyTab() {
        TestSupport.server();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.home_common_tab_layout)).getChildAt(1).performClick();
        ListView types = main.findViewById(R.id.lv_classify_type);
        // Three top-level types (零食, 饮品, 日用) mean the type tree has arrived.
        TestSupport.waitUntil(() -> types.getCount() == 3);
        // The root view is returned so that views of the tab's fragment can be found by id.
        return types.getRootView();
    }

    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    /** The goods list that a keyword searched on the home tab's search screen opens. */
    private static Intent search(String keyword) {
        TestSupport.server();
        HomeSearchActivity search = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.home_search_et)).setText(keyword);
        search.findViewById(R.id.home_search_tv).performClick();
        return shadowOf(search).getNextStartedActivity();
    }

    /** The goods list of the intent, once its first page is shown; the grid of its goods. */
    private static GridView goodsList(Intent intent) {
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
        // The goods grid is child 1 of the grv_goods_list layout, not the layout itself.
        GridView grid = (GridView) ((LinearLayout) list.findViewById(R.id.grv_goods_list)).getChildAt(1);
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() > 0);
        return grid;
    }

    private static void swipeUp(View view) {
        long now = SystemClock.uptimeMillis();
        // Down at y 600, then move and up at y 100, all at x 100 with one timestamp: a 500-pixel
        // upward drag that asks for more items.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            view.onTouchEvent(MotionEvent.obtain(now, now, step[0], 100, step[1], 0));
        }
    }

    @Test
    public void aTypeOpensItsGoods() {
        View tab = classifyTab();
        RecyclerView sons = tab.findViewById(R.id.rlv_classify_son);
        // The RecyclerView has no children until it is measured and laid out, here in a 480 x 800
        // box.
        sons.measure(0, 0);
        sons.layout(0, 0, 480, 800);
        assertEquals("膨化果干", text(sons.getChildAt(1), R.id.tv_classify_son_son_item_name));
        sons.getChildAt(1).performClick();
        Intent intent = started();
        // Type "2" marks a listing by goods type, and data2 carries the type id 12 of 膨化果干.
        assertEquals("2", intent.getStringExtra("type"));
        assertEquals(12, intent.getIntExtra("data2", -1));
        // the six crisps and dried fruits of 膨化果干
        assertEquals(6, goodsList(intent).getAdapter().getCount());
    }

    @Test
    public void searchesByKeywordAndLoadsMore() {
        Intent intent = search("进口");
        // Type "1" marks a keyword search.
        assertEquals("1", intent.getStringExtra("type"));
        GridView grid = goodsList(intent);
        // The first page holds 20 of the keyword's goods; load-more brings the total to 25.
        assertEquals(20, grid.getAdapter().getCount());
        swipeUp(grid.getRootView().findViewById(R.id.smart_refresh_ly));
        // Lets the delayed load-more request run on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 25);
    }

    @Test
    public void aFailedLoadMoreSaysSoAndIsAskedAgain() {
        GridView grid = goodsList(search("进口"));
        View refresh = grid.getRootView().findViewById(R.id.smart_refresh_ly);
        // a catalogue entry the stand-in can't read makes it answer 服务器错误
        com.google.gson.JsonArray products = TestSupport.server().catalogue().getAsJsonArray("products");
        // Appends a string where product objects are expected.
        products.add("broken");
        try {
            swipeUp(refresh);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals("服务器错误", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));
        } finally {
            // The catalogue is shared, so the bad entry is removed even when an assertion fails,
            // before the retry below.
            products.remove(products.size() - 1);
        }
        swipeUp(refresh);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // The retry reaches 25, so the failed page added no items.
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 25);
    }

    @Test
    public void aSearchWithoutResultsSaysSo() {
        // 榴莲 matches no goods, so the empty-text view should appear.
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, search("榴莲")).setup().get();
        View empty = list.findViewById(R.id.tv_goods_list);
        TestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void guideLabelsShowAsTabs() {
        TestSupport.server();
        ArrayList<HomeCommonAPIEntity2> labels = new ArrayList<>();
        // Three labels, with ids 101 to 103.
        for (String[] l : new String[][]{{"101", "宿舍夜宵"}, {"102", "考试加油"}, {"103", "社团聚会"}}) {
            HomeCommonAPIEntity2 label = new HomeCommonAPIEntity2();
            label.guideLabelId = Integer.parseInt(l[0]);
            label.guideLabelName = l[1];
            labels.add(label);
        }
        // CLICK 1 selects the second label; the labels travel as a serializable ArrayList under
        // DATA.
        Intent intent = new Intent().putExtra("TITLE", "校园派").putExtra("CLICK", 1).putExtra("DATA", labels);
        CommonClassifyActivity page = Robolectric.buildActivity(CommonClassifyActivity.class, intent).setup().get();
        ViewPager pager = page.findViewById(R.id.vp_common_classify);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("考试加油", pager.getAdapter().getPageTitle(1));
        GridView goods = page.findViewById(R.id.fragment_goods_classify_gv);
        // The page shown for the selected label loads its own goods.
        TestSupport.waitUntil(() -> goods.getAdapter().getCount() > 0);
    }
}
