/*
 * Exercises the order details screen while the server changes the order underneath it. The cases
 * are a cancel after payment, a refund refused after shipping, paying or cancelling with an order
 * list open, the payment countdown after the screen is destroyed, and remind, refund and confirm
 * receipt. Orders are placed with Shop.order and moved on by the server's payNotify and ship.
 * details waits for the screen's load, order reads the stored order back, and toast reads the
 * app's custom toast text.
 */
package com.zm.importmall.module.user;

import static com.zm.importmall.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zm.importmall.R;
import com.zm.importmall.TestSupport;
import com.zm.importmall.module.trade.ActivityPaySubmit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mallserver.MallServer;
import mallserver.User;

@RunWith(RobolectricTestRunner.class)
public class OrderActionsTest {

    /**
     * Opens details for orderId through the order extra, then waits until the state text equals
     * state and the name starts with 张三. 张三 is the receiver Shop.order gives a new address, so
     * both parts of the load are in before any assertion.
     */
    private static MyOrderDetailsActivity details(String orderId, String state) {
        MyOrderDetailsActivity a = Robolectric.buildActivity(MyOrderDetailsActivity.class,
                new Intent().putExtra("order", orderId)).setup().get();
        View screen = a.getWindow().getDecorView();
        TestSupport.waitUntil(() -> state.equals(text(screen, R.id.tv_order_details_state))
                && text(screen, R.id.tv_order_details_name).startsWith("张三"));
        return a;
    }

    /**
     * A linear scan of the user's stored orders; when no orderId matches it returns null, and a
     * caller's get then throws NullPointerException.
     */
    private static JsonObject order(User user, String orderId) {
        for (JsonObject o : user.list("orders")) {
            if (o.get("orderId").getAsString().equals(orderId)) {
                return o;
            }
        }
        return null;
    }

    /**
     * The app's toasts carry their own view, so the text is read from its toast_text view; the
     * method answers null while no toast has been shown.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void anOrderPaidMeanwhileIsNotCancelled() throws Exception {
        User user = TestSupport.login();
        String id = Shop.order(user, 1);
        MyOrderDetailsActivity a = details(id, "待支付");
        // payNotify comes after the screen has loaded, so the screen still shows 待支付 and offers
        // cancel.
        TestSupport.server().payNotify(id);
        a.findViewById(R.id.tv_order_details_ordinaryButton).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.tv_dialog_order_delete_yes).performClick();
        TestSupport.waitUntil(() -> "订单状态已变更，请刷新".equals(toast()));
        assertTrue(sure.isShowing());
        assertEquals(51, order(user, id).get("orderState").getAsInt());
    }

    @Test
    public void aRefusedRefundAskedAgainShowsTheFirstReasonPicked() throws Exception {
        User user = TestSupport.login();
        String id = Shop.order(user, 1);
        TestSupport.server().payNotify(id);
        MyOrderDetailsActivity a = details(id, "待发货");
        TestSupport.server().ship(id);
        View refund = a.findViewById(R.id.tv_order_details_returnButton);
        refund.performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        RecyclerView rows = reasons.findViewById(R.id.rlv_order_return_goods);
        Shop.row(rows, 1).performClick();
        // Laying the list out again idles the main looper, so the work started by the row tap runs
        // before confirm is tapped.
        Shop.laidOut(rows);
        reasons.findViewById(R.id.tv_order_return_goods_ok).performClick();
        TestSupport.waitUntil(() -> "申请退款失败".equals(toast()));
        Thread.sleep(1600);
        refund.performClick();
        ImageView first = Shop.row(rows, 0).findViewById(R.id.iv_return_goods_item_select);
        // The shadow of the drawable tells which resource the select icon was created from.
        assertEquals(R.mipmap.return_yes, shadowOf(first.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void payOrCancelAnUnpaidOrderAndTheListFollows() throws Exception {
        User user = TestSupport.login();
        String unpaid = Shop.order(user, 1);
        AllOrderActivity all = Robolectric.buildActivity(AllOrderActivity.class).setup().get();
        RecyclerView list = all.findViewById(R.id.rlv_all_order);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1);

        MyOrderDetailsActivity a = details(unpaid, "待支付");
        View screen = a.getWindow().getDecorView();
        assertEquals("张三  13800000000", text(screen, R.id.tv_order_details_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_order_time_layout).getVisibility());
        a.findViewById(R.id.tv_order_details_redButton).performClick();
        // The pay intent is only recorded and never run, so the order is still unpaid for the
        // cancel below.
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityPaySubmit.class.getName(), pay.getComponent().getClassName());
        assertEquals(unpaid, pay.getStringExtra("orderId"));

        a.findViewById(R.id.tv_order_details_ordinaryButton).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals("确定要取消订单嘛？", text(sure.getWindow().getDecorView(), R.id.tv_dialog_order_delete_title));
        sure.findViewById(R.id.tv_dialog_order_delete_yes).performClick();
        TestSupport.waitUntil(() -> !sure.isShowing());
        assertEquals("取消成功", toast());
        // 17 is the stored state after the cancel; the open list must then reload until its row
        // reads 已取消.
        assertEquals(17, order(user, unpaid).get("orderState").getAsInt());
        // the open list hears of it and reloads
        TestSupport.waitUntil(() -> "已取消".equals(text(Shop.row(list, 0), R.id.tv_order_rlv_item_state)));
    }

    @Test
    public void thePaymentCountdownStopsWithTheScreen() throws Exception {
        // The countdown has to be running before the screen is torn down, and after the teardown
        // its text must not change for 3 seconds of looper time.
        String unpaid = Shop.order(TestSupport.login(), 1);
        ActivityController<MyOrderDetailsActivity> c = Robolectric.buildActivity(MyOrderDetailsActivity.class,
                new Intent().putExtra("order", unpaid)).setup();
        View screen = c.get().getWindow().getDecorView();
        TestSupport.waitUntil(() -> text(screen, R.id.tv_order_time).startsWith("01:"));
        // ActivityController takes the lifecycle steps in order: pause, stop, then destroy.
        c.pause().stop().destroy();
        String shown = text(screen, R.id.tv_order_time);
        // idleFor moves the main looper's clock 3 seconds on and runs every delayed post due in
        // that time, so a timer still posting would change the text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, text(screen, R.id.tv_order_time));
    }

    @Test
    public void remindRefundReturnAndConfirmReceipt() throws Exception {
        User user = TestSupport.login();
        MallServer s = TestSupport.server();
        String toShip = Shop.order(user, 1);
        s.payNotify(toShip);
        MyOrderDetailsActivity a = details(toShip, "待发货");
        a.findViewById(R.id.tv_order_details_ordinaryButton).performClick();
        TestSupport.waitUntil(() -> "已提醒".equals(text(a.getWindow().getDecorView(), R.id.tv_order_details_ordinaryButton)));
        assertEquals(1, order(user, toShip).get("remindSend").getAsInt());

        TextView refund = a.findViewById(R.id.tv_order_details_returnButton);
        assertEquals("退款", refund.getText().toString());
        refund.performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        Shop.row((RecyclerView) reasons.findViewById(R.id.rlv_order_return_goods), 1).performClick();
        ((TextView) reasons.findViewById(R.id.et_order_return_goods_desc)).setText("发错了口味");
        reasons.findViewById(R.id.tv_order_return_goods_ok).performClick();
        TestSupport.waitUntil(() -> "待退款".equals(text(a.getWindow().getDecorView(), R.id.tv_order_details_state)));
        assertEquals("申请退款成功", toast());
        assertEquals(2, order(user, toShip).get("withdrawType").getAsInt());
        assertEquals("发错了口味", order(user, toShip).get("withdrawReason").getAsString());

        String shipped = Shop.order(user, 1);
        s.payNotify(shipped);
        s.ship(shipped);
        // After ship, details waits for the 待收货 state before the return button's label is read.
        MyOrderDetailsActivity b = details(shipped, "待收货");
        assertEquals("退货", text(b.getWindow().getDecorView(), R.id.tv_order_details_returnButton));
        b.findViewById(R.id.tv_order_details_redButton).performClick();
        TestSupport.waitUntil(() -> "已签收".equals(text(b.getWindow().getDecorView(), R.id.tv_order_details_state)));
        assertEquals(57, order(user, shipped).get("orderState").getAsInt());
    }
}
