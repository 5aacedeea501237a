/*
 * Walks a logged-in buyer from `GoodsDetailTest.buy` through order confirmation, WeChat payment
 * and the success pages, and checks the server's order record at each step. The `buyer` method
 * logs in and saves addresses through the server API. Next, `confirm` builds the confirmation page
 * from the buy intent and waits for its address block, and `pay` submits from there and builds the
 * pay page from the intent that follows. `weChatAnswers` delivers a `PayResp` through the SDK's
 * message channel to `WXPayEntryActivity`. The server's pay notification and the WeChat answer are
 * separate events, and the group tests run them in both orders. The `user` field is set by `buyer`
 * and read by `order()`, so each test calls `buyer` first.
 */
package com.zm.importmall.module.trade;

import static com.zm.importmall.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zm.importmall.R;
import com.zm.importmall.TestSupport;
import com.zm.importmall.auxiliary.widget.dialog.InvitationFriendDialog;
import com.zm.importmall.auxiliary.widget.ui.TitleBar;
import com.zm.importmall.entrance.MainActivity;
import com.zm.importmall.module.user.MyAddressActivity;
import com.zm.importmall.module.user.MyOrderDetailsActivity;
import com.zm.importmall.wxapi.WXPayEntryActivity;

import java.time.Duration;

import mallserver.ApiError;
import mallserver.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Order confirmation, WeChat payment and the success pages (T9-T13, P1, P2), from the product
 * page of product 1 (59.0, free shipping) by a logged-in buyer.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {

    /**
     * Set by `buyer`; `order()` reads this user's orders from the server.
     */
    private User user;

    /**
     * Each receiver name adds one address with the same phone, area and street, and calling it
     * with no names leaves a buyer without any address.
     */
    private void buyer(String... receivers) throws ApiError {
        user = TestSupport.login();
        for (String receiver : receivers) {
            // The address is saved through the server call as the same logged-in user, before any
            // page is opened.
            TestSupport.server().call("food-user-api/user/address/edit", user, "type", "1", "receiver", receiver,
                    "mobile", "13800000000", "addressArea", "北京市海淀区", "addressDetail", "学院路1号");
        }
    }

    private static Intent next(Activity from) {
        // The next page can start after an asynchronous response, so this waits with `peek`, which
        // leaves the intent queued, then takes it with `get`.
        TestSupport.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static void layout(RecyclerView list) {
        // Without a layout pass the list has no child views; 480 by 800 leaves room for the rows
        // the tests click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
    }

    /** The confirmation page for the chosen buy, once its address block is drawn. */
    private ActivitySubmitOrder confirm(int direction) {
        // A buy of one item with a login already in place yields the intent for
        // `ActivitySubmitOrder`.
        Intent intent = GoodsDetailTest.buy(1, direction, 1);
        ActivitySubmitOrder page = Robolectric.buildActivity(ActivitySubmitOrder.class, intent).setup().get();
        View address = page.findViewById(R.id.submit_order_address);
        View none = page.findViewById(R.id.submit_order_no_address);
        // The wait ends on either block, so tests with and without a saved address can both use
        // this helper.
        TestSupport.waitUntil(() -> address.getVisibility() == View.VISIBLE || none.getVisibility() == View.VISIBLE);
        return page;
    }

    /** Submits the order and opens the pay page, once the order and address are shown. */
    private ActivityPaySubmit pay(int direction) {
        ActivitySubmitOrder confirm = confirm(direction);
        confirm.findViewById(R.id.tv_submit_order_submit).performClick();
        // `next` waits for the order to be created on the server before the pay page is built from
        // the started intent.
        ActivityPaySubmit page = Robolectric.buildActivity(ActivityPaySubmit.class, next(confirm)).setup().get();
        TextView address = page.findViewById(R.id.tv_pay_submit_address);
        // The address text is filled once the pay page has loaded the order, so the checks after
        // this can read totals at once.
        TestSupport.waitUntil(() -> address.getText().length() > 0);
        return page;
    }

    /** Plays WeChat: its answer to the PayReq, sent to the app through the SDK's own channel. */
    private static void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // The response fields are written into a bundle, and the token entry is added beside them
        // before sending.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.zm.importmall";
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // The SDK sends the message by starting an activity, so the intent is taken from the
        // application's shadow and used to build the entry activity.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The entry activity must finish itself after passing on the result, or the payment flow
        // would stay on it.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get().isFinishing());
    }

    private JsonObject order() {
        // Each test places one order, so index 0 is that order.
        return user.list("orders").get(0);
    }

    @Test
    public void confirmsAndSubmitsWithACoupon() throws ApiError {
        buyer("张三");
        ActivitySubmitOrder page = confirm(R.id.ll_goods_detail_one_buy);
        View root = page.getWindow().getDecorView();
        assertEquals("收货人：张三  13800000000", text(root, R.id.tv_submit_order_name));
        assertEquals("免运费", text(root, R.id.tv_submit_order_expressCost));
        assertEquals("¥59.0", text(root, R.id.tv_submit_order_pay_money));
        // both welcome coupons: 5 off from 20, 10 off from 59
        TestSupport.waitUntil(() -> text(root, R.id.tv_submit_order_ticket_nub).equals("2张可用"));
        root.findViewById(R.id.submit_order_ticket_ll).performClick();
        CanUserTicketActivity tickets = Robolectric.buildActivity(CanUserTicketActivity.class, next(page)).setup().get();
        RecyclerView list = tickets.findViewById(R.id.rlv_can_use_ticket);
        layout(list);
        // The second row is the 10-off coupon, which requires at least 59, so the total drops from
        // 59.0 to 49.0.
        list.getChildAt(1).performClick();
        // Choosing a coupon closes the coupon page, and the confirmation page updates its total
        // without being rebuilt.
        assertTrue(tickets.isFinishing());
        assertEquals("¥49.0", text(root, R.id.tv_submit_order_pay_money));

        root.findViewById(R.id.tv_submit_order_submit).performClick();
        Intent pay = next(page);
        assertEquals(ActivityPaySubmit.class.getName(), pay.getComponent().getClassName());
        // The pay page gets the new order's id, and the server stores the discounted price.
        assertEquals(order().get("orderId").getAsString(), pay.getStringExtra("orderId"));
        assertEquals(49.0, order().get("actualPrice").getAsDouble(), 0.001);
        // State 13 is the state a submitted, unpaid order has; `paysWithWeChatThenSeesTheOrder`
        // checks it again after the prepay is issued.
        assertEquals(13, order().get("orderState").getAsInt());
    }

    @Test
    public void changesTheAddress() throws ApiError {
        buyer("张三", "李四");
        ActivitySubmitOrder page = confirm(R.id.ll_goods_detail_one_buy);
        page.findViewById(R.id.submit_order_address_rl).performClick();
        Intent intent = next(page);
        // The address page is opened with `IamComming` set to 1, as the confirmation page sends
        // it.
        assertEquals(1, intent.getIntExtra("IamComming", 0));
        MyAddressActivity addresses = Robolectric.buildActivity(MyAddressActivity.class, intent).setup().get();
        RecyclerView list = addresses.findViewById(R.id.rlv_address);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        // Tapping the second row selects the second address, and the confirmation page shows the
        // new name at once.
        list.getChildAt(1).performClick();
        assertEquals("收货人：李四  13800000000", text(page.getWindow().getDecorView(), R.id.tv_submit_order_name));
    }

    @Test
    public void withoutAnAddressNothingIsSubmitted() throws ApiError {
        buyer();
        ActivitySubmitOrder page = confirm(R.id.ll_goods_detail_one_buy);
        assertEquals(View.VISIBLE, page.findViewById(R.id.submit_order_no_address).getVisibility());
        page.findViewById(R.id.tv_submit_order_submit).performClick();
        // The warning is a toast with its own layout, so the text is read from that layout's
        // `toast_text` view.
        assertEquals("请编辑收货地址", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText());
        // The server must not hold any order after the blocked submit.
        assertTrue(user.list("orders").isEmpty());
    }

    @Test
    public void paysWithWeChatThenSeesTheOrder() throws ApiError {
        buyer("张三");
        ActivityPaySubmit page = pay(R.id.ll_goods_detail_one_buy);
        View root = page.getWindow().getDecorView();
        // With free shipping and no coupon, the total, the button label and the address all come
        // from the one order.
        assertEquals("¥59.0", text(root, R.id.pay_submit_total_price));
        assertEquals("确认支付：¥59.0", text(root, R.id.tv_pay_submit_submit));
        assertEquals("北京市海淀区  学院路1号", text(root, R.id.tv_pay_submit_address));
        root.findViewById(R.id.tv_pay_submit_submit).performClick();
        // the server hands out the WeChat prepay, and the order stays unpaid
        TestSupport.waitUntil(() -> order().has("prepayId"));
        assertEquals(13, order().get("orderState").getAsInt());
        // The notification is sent by order code, not order id.
        TestSupport.server().payNotify(order().get("orderCode").getAsString());
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        // The success page is started by the pay page, after the entry activity passes on the
        // WeChat result.
        Intent success = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivitySinglePaySuccess.class.getName(), success.getComponent().getClassName());
        assertTrue(page.isFinishing());

        // T12
        ActivitySinglePaySuccess done = Robolectric.buildActivity(ActivitySinglePaySuccess.class, success).setup().get();
        LinearLayout guess = done.findViewById(R.id.activity_single_pay_success_grv);
        // The second child of the guess block is a grid, which fills only after its product list
        // arrives.
        TestSupport.waitUntil(() -> ((GridView) guess.getChildAt(1)).getAdapter().getCount() > 0);
        done.findViewById(R.id.activity_single_pay_success_go).performClick();
        Intent home = shadowOf(done).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home intent carries `index` as the String "1", not as an int.
        assertEquals("1", home.getStringExtra("index"));
        done.findViewById(R.id.activity_single_pay_success_see_order).performClick();
        Intent details = next(done);
        assertEquals(MyOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The order details page gets the order's id in the `order` extra.
        assertEquals(order().get("orderId").getAsString(), details.getStringExtra("order"));
    }

    @Test
    public void aCancelledPayStaysOnThePayPage() throws ApiError {
        buyer("张三");
        ActivityPaySubmit page = pay(R.id.ll_goods_detail_one_buy);
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        // A cancel starts nothing and keeps the pay page open, so the buyer can try again.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
        // leaving asks first, by the back key too
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(page.isFinishing());
        ((TitleBar) page.findViewById(R.id.pay_titlebar)).getLeftTextView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel_pay_yes).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void groupBuyWaitsForTheTeam() throws ApiError {
        buyer("张三");
        ActivityPaySubmit page = pay(R.id.ll_goods_detail_more_buy);
        // Here the server is told first, so the group already has its first member when WeChat
        // answers.
        TestSupport.server().payNotify(order().get("orderCode").getAsString());
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        Intent next = shadowOf(page).getNextStartedActivity();
        // `isShow` set to true leads the group page to open the invite dialog, which is checked
        // below.
        assertTrue(next.getBooleanExtra("isShow", false));
        ActivityController<ActivityGroupPaySuccess> shown = Robolectric.buildActivity(ActivityGroupPaySuccess.class, next).setup();
        ActivityGroupPaySuccess group = shown.get();
        TextView missing = group.findViewById(R.id.activity_group_buy_success_state_person);
        TestSupport.waitUntil(() -> missing.getText().length() > 0);
        // With the preselected group of 4 and one buyer, 3 people are missing.
        assertEquals("还差3人，快去邀请同学团购吧！", missing.getText().toString());
        assertEquals("拉同学入坑", text(group.getWindow().getDecorView(), R.id.activity_group_buy_success_tv_red));
        assertTrue(ShadowDialog.getLatestDialog() instanceof InvitationFriendDialog);
        // The text starts with the 23-hour mark once the countdown is running.
        TestSupport.waitUntil(() -> text(group.getWindow().getDecorView(), R.id.activity_group_buy_success_state_tv).startsWith("剩余23:"));
        // leaving stops the countdown
        shown.pause().stop().destroy();
        String left = text(group.getWindow().getDecorView(), R.id.activity_group_buy_success_state_tv);
        // Three seconds on the main looper after destroy must leave the text as it was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, text(group.getWindow().getDecorView(), R.id.activity_group_buy_success_state_tv));
    }

    @Test
    public void groupPageBeforeTheServerIsNotified() throws ApiError {
        // WeChat answers before the server's notification: the group has no members yet
        buyer("张三");
        ActivityPaySubmit page = pay(R.id.ll_goods_detail_more_buy);
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        Intent next = shadowOf(page).getNextStartedActivity();
        ActivityGroupPaySuccess group = Robolectric.buildActivity(ActivityGroupPaySuccess.class, next).setup().get();
        // Even with no members, the page must still fill its detail text.
        TestSupport.waitUntil(() -> text(group.getWindow().getDecorView(), R.id.activity_buy_success_detail_tv).length() > 0);
    }

    @Test
    public void withoutItsOrderThePagesStillAnswer() throws ApiError {
        // an order that never loads: paying does nothing, seeing it passes its id on
        buyer();
        // No order has id "0", so neither page can load one.
        Intent intent = new Intent().putExtra("orderId", "0");
        Robolectric.buildActivity(ActivityPaySubmit.class, intent).setup().get()
                .findViewById(R.id.tv_pay_submit_submit).performClick();
        ActivitySinglePaySuccess done = Robolectric.buildActivity(ActivitySinglePaySuccess.class, intent).setup().get();
        done.findViewById(R.id.activity_single_pay_success_see_order).performClick();
        // The details intent passes on the id as given, even though that order never loaded.
        assertEquals("0", next(done).getStringExtra("order"));
    }
}
