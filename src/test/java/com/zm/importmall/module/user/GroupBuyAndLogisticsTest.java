/*
 * Checks the buyer's group-buy tabs, a group's detail page and the logistics page of a shipped
 * order. Orders are placed with `Shop` helpers, and the tests move them on by calling `payNotify`
 * and `ship` on the server directly. The group test enters through the mine tab and reads all
 * three tabs before opening the waiting group. The logistics test opens the order details and
 * follows its button to the courier trace.
 */
package com.zm.importmall.module.user;

import static com.zm.importmall.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zm.importmall.R;
import com.zm.importmall.TestSupport;
import com.zm.importmall.auxiliary.widget.others.ViewPagerEx;
import com.zm.importmall.entrance.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import mallserver.MallServer;
import mallserver.User;

@RunWith(RobolectricTestRunner.class)
public class GroupBuyAndLogisticsTest {

    @Test
    public void groupBuysInThreeTabsAndTheirDetails() throws Exception {
        MallServer s = TestSupport.server();
        // The friend is created on the server but never logged in; it only places an order.
        User friend = s.newUser();
        User user = TestSupport.login();
        // two groups of two: a friend joins the first, the second still waits
        String full = Shop.order(user, 2);
        s.payNotify(full);
        // Read while the user has just this one order, so index 0 is the first group.
        String code = user.list("orders").get(0).get("orderCode").getAsString();
        // Passing the first group's order code puts the friend's order in that group, which fills
        // the group of two.
        s.payNotify(Shop.order(friend, 1, "orderCode", code));
        String waiting = Shop.order(user, 2);
        s.payNotify(waiting);

        MainActivity main = Shop.mineTab();
        main.findViewById(R.id.ll_my_spellGroup).performClick();
        MyGroupBuyActivity tabs = Robolectric.buildActivity(MyGroupBuyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPagerEx pager = tabs.findViewById(R.id.vp_order);
        RecyclerView running = Shop.list(pager, 0, R.id.rlv_my_order);
        RecyclerView done = Shop.list(pager, 1, R.id.rlv_my_order);
        // Each list loads on its own, so the wait covers both: the waiting group on the first tab
        // and the full one on the second.
        TestSupport.waitUntil(() -> running.getAdapter().getItemCount() == 1 && done.getAdapter().getItemCount() == 1);
        // The state label is hidden on rows of running groups and shown on rows of finished ones.
        assertEquals(View.GONE, Shop.row(running, 0).findViewById(R.id.tv_group_buy_rlv_item_state).getVisibility());
        assertEquals(View.VISIBLE, Shop.row(done, 0).findViewById(R.id.tv_group_buy_rlv_item_state).getVisibility());
        // The third tab's fragment comes from the adapter, and its view shows the no-data text,
        // since neither group is in that tab.
        View none = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_order_no_next).getVisibility());

        Shop.row(running, 0).findViewById(R.id.tv_group_buy_rlv_item_order_detail).performClick();
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        // The detail intent carries the waiting group's id, as `Shop.order` returned it.
        assertEquals(waiting, intent.getStringExtra("orderId"));
        ActivityController<GroupBuyOrderDetailsActivity> details = Robolectric.buildActivity(GroupBuyOrderDetailsActivity.class, intent).setup();
        GroupBuyOrderDetailsActivity d = details.get();
        View screen = d.getWindow().getDecorView();
        // The view may be inflated after loading, so the null check comes before reading its text.
        TestSupport.waitUntil(() -> d.findViewById(R.id.tv_group_buy_details_find_friend) != null
                && text(screen, R.id.tv_group_buy_details_find_friend).startsWith("还差")
                && text(screen, R.id.tv_group_buy_details_name).startsWith("收货人"));
        assertEquals("等待团购", text(screen, R.id.tv_group_buy_details_state_tv));
        assertEquals("拼团中", text(screen, R.id.tv_group_buy_details_state));
        // A group of two with one paid member is missing 1 person.
        assertEquals("还差1人成团，立即邀请同学 >", text(screen, R.id.tv_group_buy_details_find_friend));
        assertEquals("收货人：张三  13800000000", text(screen, R.id.tv_group_buy_details_name));
        // the 24-hour countdown stops with its screen
        TestSupport.waitUntil(() -> text(screen, R.id.tv_group_buy_details_state_time).startsWith("23:"));
        details.pause().stop().destroy();
        // Three seconds after destroy, the time text must be unchanged.
        String shown = text(screen, R.id.tv_group_buy_details_state_time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, text(screen, R.id.tv_group_buy_details_state_time));
    }

    @Test
    public void aShippedOrderShowsItsCourierAndTrace() throws Exception {
        User user = TestSupport.login();
        String id = Shop.order(user, 1);
        // The order is paid and then shipped on the server before its details page opens.
        TestSupport.server().payNotify(id);
        TestSupport.server().ship(id);
        MyOrderDetailsActivity details = Robolectric.buildActivity(MyOrderDetailsActivity.class,
                new Intent().putExtra("order", id)).setup().get();
        // The button's label changes to the logistics label only once the shipped order has
        // loaded.
        TestSupport.waitUntil(() -> "查看物流".equals(text(details.getWindow().getDecorView(), R.id.tv_order_details_ordinaryButton)));
        details.findViewById(R.id.tv_order_details_ordinaryButton).performClick();

        MyOrderLogisticsActivity a = Robolectric.buildActivity(MyOrderLogisticsActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        View screen = a.getWindow().getDecorView();
        RecyclerView trace = a.findViewById(R.id.rlv_order_logistics);
        // The trace list and the header texts fill from separate data, so all of them are awaited
        // together.
        TestSupport.waitUntil(() -> trace.getAdapter().getItemCount() == 1
                && text(screen, R.id.tv_order_logistics_orderNumber).startsWith("顺丰速运")
                && text(screen, R.id.tv_order_logistics_userName).startsWith("张三"));
        // The express number is taken from the server's record of the order, since it is set when
        // the order ships.
        String expressNo = user.list("orders").get(0).get("expressNo").getAsString();
        assertEquals("顺丰速运: " + expressNo, text(screen, R.id.tv_order_logistics_orderNumber));
        assertEquals("北京  北京市  朝阳区  1号楼101", text(screen, R.id.tv_order_logistics_address));
        // The single trace entry repeats the courier name and the express number.
        assertEquals("【顺丰速运】已揽收运单号：" + expressNo, text(Shop.row(trace, 0), R.id.tv_order_logistics_item_value));
    }
}
