/*
 * Checks the order lists reached from the mine tab. AllOrderActivity pages ten orders at a time
 * and grows on a pull up. It reloads from its first page when a PayEventEntity is posted on the
 * default EventBus. MyOrderActivity's tab pages start from page one again after a pause and
 * resume, open on the tab of the counter tapped, and the empty page leads back to MainActivity.
 */
package com.zm.importmall.module.user;

import static com.zm.importmall.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zm.importmall.R;
import com.zm.importmall.TestSupport;
import com.zm.importmall.auxiliary.widget.others.ViewPagerEx;
import com.zm.importmall.entrance.MainActivity;
import com.zm.importmall.module.user.entity.PayEventEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

import mallserver.User;

@RunWith(RobolectricTestRunner.class)
public class OrderListsTest {

    @Test
    public void allOrdersComeAPageAtATime() throws Exception {
        User user = TestSupport.login();
        for (int i = 0; i < 11; i++) {
            Shop.order(user, 1);
        }
        String paid = Shop.order(user, 1);
        TestSupport.server().payNotify(paid);

        MainActivity main = Shop.mineTab();
        main.findViewById(R.id.tv_my_lookAll).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        AllOrderActivity all = Robolectric.buildActivity(AllOrderActivity.class, intent).setup().get();
        RecyclerView list = all.findViewById(R.id.rlv_all_order);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 10);
        View newest = Shop.row(list, 0);
        assertEquals("待发货", text(newest, R.id.tv_order_rlv_item_state));
        assertEquals("提醒发货", text(newest, R.id.tv_order_rlv_item_ordinaryButton));
        assertEquals("待支付", text(Shop.row(list, 1), R.id.tv_order_rlv_item_state));
        // One unit of product 1 with buyerNum 1 totals ¥59.0.
        assertEquals("¥59.0", text(newest, R.id.tv_order_rlv_item_totalMoney));

        // pullUp drags the refresh layout from y 1000 to 500 and idles for a second, which loads
        // page two with the remaining 2 orders, giving 12.
        Shop.pullUp((SmartRefreshLayout) all.findViewById(R.id.smart_refresh_ly));
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // a payment reloads the list from its first page
        EventBus.getDefault().post(new PayEventEntity("1"));
        // The posted payment event drops the list back to its first page of 10.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 10);

        // After the reload, row 0 is again the paid order, and its tap passes that orderId in the
        // order extra.
        Shop.row(list, 0).performClick();
        Intent details = shadowOf(all).getNextStartedActivity();
        assertEquals(MyOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(paid, details.getStringExtra("order"));

        // the unpaid tab, paged on, left and come back to, starts again from its first page
        ActivityController<MyOrderActivity> tabs = Robolectric.buildActivity(MyOrderActivity.class).setup();
        // Page 0 is the unpaid tab, holding 11 orders: a page of 10, then 11 after one pull up.
        RecyclerView toPay = Shop.list(tabs.get().findViewById(R.id.vp_order), 0, R.id.rlv_my_order);
        TestSupport.waitUntil(() -> toPay.getAdapter().getItemCount() == 10);
        Shop.pullUp((SmartRefreshLayout) toPay.getParent());
        TestSupport.waitUntil(() -> toPay.getAdapter().getItemCount() == 11);
        // A pause and resume makes the tab reload from its first page, so the count falls back to
        // 10.
        tabs.pause().resume();
        TestSupport.waitUntil(() -> toPay.getAdapter().getItemCount() == 10);
    }

    @Test
    public void ordersByStateInFourTabs() throws Exception {
        User user = TestSupport.login();
        Shop.order(user, 1);
        TestSupport.server().payNotify(Shop.order(user, 1));

        MainActivity main = Shop.mineTab();
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.tv_my_staySendGoods_number));
        main.findViewById(R.id.rl_my_staySendGoods).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MyOrderActivity tabs = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
        ViewPagerEx pager = tabs.findViewById(R.id.vp_order);
        assertEquals(2, pager.getCurrentItem());
        RecyclerView toShip = Shop.list(pager, 2, R.id.rlv_my_order);
        RecyclerView toPay = Shop.list(pager, 0, R.id.rlv_my_order);
        TestSupport.waitUntil(() -> toShip.getAdapter().getItemCount() == 1 && toPay.getAdapter().getItemCount() == 1);
        assertEquals("待发货", text(Shop.row(toShip, 0), R.id.tv_order_rlv_item_state));
        assertEquals("立即付款", text(Shop.row(toPay, 0), R.id.tv_order_rlv_item_redButton));
        // once reminded, the button only says so
        Shop.row(toShip, 0).findViewById(R.id.tv_order_rlv_item_ordinaryButton).performClick();
        TestSupport.waitUntil(() -> "已提醒".equals(text(Shop.row(toShip, 0), R.id.tv_order_rlv_item_ordinaryButton)));
        // performClick returns false when no click listener ran, so the reminded button is left
        // with no listener.
        assertFalse(Shop.row(toShip, 0).findViewById(R.id.tv_order_rlv_item_ordinaryButton).performClick());

        // nothing to share: the empty page and its way back to shopping
        View empty = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        // Page 1 has no orders for this user, so its empty view's button is what starts
        // MainActivity with index 1.
        empty.findViewById(R.id.tv_order_no_next).performClick();
        Intent home = shadowOf(tabs).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1", home.getStringExtra("index"));
    }
}
