/*
 * Drives the product page under Robolectric against the test server and checks what it shows and
 * starts. The `open` method builds the activity from an intent and blocks until the new-price view
 * has text, so each test begins with the product already loaded. The `buy` method goes on from
 * `open`: it clicks a buy direction, raises the count in the popup that appears, confirms, and
 * returns the intent the page started, which `OrderPayTest` builds its flows on. Login is checked
 * when a button is clicked, so tests that need a buyer call `TestSupport.login` before opening or
 * clicking.
 */
package com.zm.importmall.module.trade;

import static com.zm.importmall.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.TestSupport;
import com.zm.importmall.auxiliary.widget.banner.AutoFlingPagerAdapter;
import com.zm.importmall.auxiliary.widget.dialog.InvitationFriendDialog;
import com.zm.importmall.module.trade.entity.GoodsDetailEntity;
import com.zm.importmall.module.user.ActivityLogin;

import mallserver.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The product page (T1-T8), on product 1 of the stand-in catalogue: 59.0 (was 68.0), single buy
 * and groups of 2 and 4.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

    /** Opens the product page as the home lists do (int extra) and waits for the product. */
    static GoodsDetail open(Intent intent) {
        // The server helper runs before `setup()`, because the page asks for its product during
        // setup.
        TestSupport.server();
        GoodsDetail page = Robolectric.buildActivity(GoodsDetail.class, intent).setup().get();
        TextView price = page.findViewById(R.id.tv_goods_detail_new_price);
        // A filled new price shows the product response has been applied, and the tests read the
        // other fields on that basis.
        TestSupport.waitUntil(() -> price.getText().length() > 0);
        return page;
    }

    /**
     * This overload puts the id as an int extra, the form the home lists use, while
     * `showsTheProduct` passes it as a String.
     */
    static GoodsDetail open(int productId) {
        return open(new Intent().putExtra("productId", productId));
    }

    /**
     * Returns the clicked view so callers can go on from it; an id missing under `root` makes
     * `findViewById` return null and the click throw.
     */
    static View click(View root, int id) {
        View view = root.findViewById(id);
        view.performClick();
        return view;
    }

    /** T7: the buy pop for one direction, count raised to num, confirmed; the intent it starts. */
    static Intent buy(int productId, int direction, int num) {
        GoodsDetail page = open(productId);
        page.findViewById(direction).performClick();
        // The popup is taken as the latest one the application shadow saw, so this must run right
        // after the click that opens it.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The count starts at 1, so the loop clicks add `num - 1` times: with `num` 3 it clicks
        // twice, and `buysAQuantityInAGroup` then reads 3.
        for (int i = 1; i < num; i++) {
            click(pop, R.id.goods_buy_pop_add);
        }
        click(pop, R.id.goods_buy_pop_success);
        // `getNextStartedActivity` removes the intent it returns from the shadow's queue and gives
        // null if nothing was started.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void bannerPlaysOnAfterACancelledTouchAndStopsWithThePage() {
        TestSupport.server();
        // This builds the activity through its controller rather than with `open`, so the test can
        // later pause, stop and destroy it.
        ActivityController<GoodsDetail> page = Robolectric.buildActivity(GoodsDetail.class,
                new Intent().putExtra("productId", 1)).setup();
        ViewPager banner = page.get().findViewById(R.id.pager_adbanner);
        // The banner's auto-play is only checked once the adapter holds both banner images.
        TestSupport.waitUntil(() -> ((AutoFlingPagerAdapter<?>) banner.getAdapter()).getDataCount() == 2);
        int at = banner.getCurrentItem();
        // A press followed by a cancel, not a lift, so the test covers auto-play resuming after a
        // touch that never completes.
        banner.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        banner.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // Advancing the main looper 4100 ms must move the banner exactly one page; zero steps or
        // two steps both fail the check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4100));
        assertEquals(at + 1, banner.getCurrentItem());
        page.pause().stop().destroy();
        // After destroy, another 4100 ms must leave the page unchanged, which shows the timer is
        // gone rather than just paused.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4100));
        assertEquals(at + 1, banner.getCurrentItem());
    }

    @Test
    public void showsTheProduct() {
        // a scheme link passes the id as a String
        View page = open(new Intent().putExtra("productId", "1")).getWindow().getDecorView();
        assertEquals("白色恋人巧克力夹心饼干", text(page, R.id.tv_goods_detail_introduce));
        assertEquals("¥59.0", text(page, R.id.tv_goods_detail_new_price));
        assertEquals("¥68.0", text(page, R.id.tv_goods_detail_old_price));
        assertEquals("产地：日本\n保质期：12个月\n发货：下单后48小时内", text(page, R.id.tv_goods_detail_name));
        // With a single buy, the shown price is the full unit price of 59.0.
        assertEquals("¥59.0", text(page, R.id.ll_goods_detail_one_buy_price));
        // the largest group is preselected: 59 / 4
        assertEquals("¥14.75", text(page, R.id.ll_goods_detail_more_buy_price));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_goods_detail_one_buy).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_goods_detail_buy).getVisibility());
    }

    @Test
    public void collectsAndUncollects() {
        // The returned `User` reads the server's records directly, so the favourites list shows
        // what the page's request stored.
        User user = TestSupport.login();
        GoodsDetail page = open(1);
        ImageView icon = page.findViewById(R.id.ll_goods_detail_collect_iv);
        page.findViewById(R.id.ll_goods_detail_collect).performClick();
        // Collecting is asynchronous: the test waits for the icon to switch to the collected image
        // before it counts favourites.
        TestSupport.waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.iv_goods_detail_collect);
        assertEquals(1, user.list("favourites").size());
        page.findViewById(R.id.ll_goods_detail_collect).performClick();
        TestSupport.waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.iv_goods_detail_uncollect);
        assertTrue(user.list("favourites").isEmpty());
    }

    @Test
    public void sharesToAWeChatFriend() {
        GoodsDetail page = open(1);
        page.findViewById(R.id.iv_goods_detail_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InvitationFriendDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void callsCustomerService() {
        GoodsDetail page = open(1);
        page.findViewById(R.id.ll_goods_detail_phone).performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10000000000", dial.getDataString());
    }

    @Test
    public void rulesNeedALogin() {
        GoodsDetail page = open(1);
        page.findViewById(R.id.ll_goods_detail_rule).performClick();
        // The first click, with no login, starts the login page; the same button opens the rules
        // page only after `TestSupport.login`.
        assertEquals(ActivityLogin.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        TestSupport.login();
        page.findViewById(R.id.ll_goods_detail_rule).performClick();
        // Each `getNextStartedActivity` call takes the next intent in order, so this one is the
        // intent from the second click.
        assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra("url").endsWith("GroupBuyingRules.html"));
    }

    @Test
    public void picksAGroupSize() {
        GoodsDetail page = open(1);
        page.findViewById(R.id.ll_goods_detail_more_buy_select).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView sizes = pop.getContentView().findViewById(R.id.people_select_pop_rlv);
        // A RecyclerView in a popup gets no layout pass here, so it is measured and laid out by
        // hand; otherwise `getChildAt(0)` is null.
        sizes.measure(0, 0);
        sizes.layout(0, 0, 300, 300);
        assertEquals("2人团", text(sizes.getChildAt(0), R.id.people_select_pop_tv));
        sizes.getChildAt(0).performClick();
        assertEquals("2人团", text(page.getWindow().getDecorView(), R.id.ll_goods_detail_more_buy_tv));
        // Picking the 2-person group gives 59.0 / 2 = 29.5 per person.
        assertEquals("¥29.5", text(page.getWindow().getDecorView(), R.id.ll_goods_detail_more_buy_price));
        assertFalse(pop.isShowing());
    }

    @Test
    public void buyingNeedsALogin() {
        // Without a login, a single buy of one item ends at the login page, not at order
        // confirmation.
        Intent next = buy(1, R.id.ll_goods_detail_one_buy, 1);
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void buysAQuantityInAGroup() {
        TestSupport.login();
        // The group button uses the preselected largest group of 4, with two add clicks giving a
        // quantity of 3.
        Intent next = buy(1, R.id.ll_goods_detail_more_buy, 3);
        assertEquals(ActivitySubmitOrder.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("Nub", 0));
        GoodsDetailEntity goods = (GoodsDetailEntity) next.getSerializableExtra("goodsDetailEntity");
        // The group size goes with the product entity itself, apart from the quantity extra `Nub`.
        assertEquals(4, goods.getBuyDirection.buyerNum);
    }

    @Test
    public void scrollsBackToTheTop() {
        GoodsDetail page = open(1);
        ScrollView scroll = page.findViewById(R.id.sv_goods_detail);
        // An exact 480 by 400 viewport makes the content taller than the view, so `scrollTo` is
        // not clamped back to 0.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 480, 400);
        scroll.scrollTo(0, 100);
        assertEquals(100, scroll.getScrollY());
        page.findViewById(R.id.iv_goods_detail_to_top).performClick();
        // The check runs straight after the click, so the to-top button must jump at once rather
        // than animate.
        assertEquals(0, scroll.getScrollY());
    }
}
