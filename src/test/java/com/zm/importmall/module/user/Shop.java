package com.zm.importmall.module.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import com.zm.importmall.TestSupport;
import com.zm.importmall.entrance.MainActivity;

import java.time.Duration;

import org.robolectric.Robolectric;

import mallserver.MallServer;
import mallserver.User;

/** Orders made through the stand-in server's own paths, and a look at a pager's lists. */
final class Shop {

    private Shop() {
    }

    /** A new order of product 1 (59.0, post free) to the user's first address; answers its orderId. */
    static String order(User user, int buyerNum, String... more) throws Exception {
        MallServer s = TestSupport.server();
        if (user.list("addresses").isEmpty()) {
            s.call("food-user-api/user/address/edit", user, "type", "1", "receiver", "张三",
                    "mobile", "13800000000", "addressDetail", "1号楼101", "addressArea", "北京  北京市  朝阳区");
        }
        String[] form = new String[8 + more.length];
        String[] base = {"productId", "1", "num", "1", "buyerNum", buyerNum + "",
                "addressId", user.list("addresses").get(0).get("addressId").getAsString()};
        System.arraycopy(base, 0, form, 0, 8);
        System.arraycopy(more, 0, form, 8, more.length);
        return s.call("food-trade-api/order/submitOrder", user, form).getAsString();
    }

    /** The list on page `position` of a pager of list fragments, laid out. */
    static RecyclerView list(ViewPager pager, int position, int listId) {
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        View page = ((android.support.v4.app.Fragment) adapter.instantiateItem(pager, position)).getView();
        return laidOut((RecyclerView) page.findViewById(listId));
    }

    /** The mine tab of the app's main screen, its order counts loaded. */
    static MainActivity mineTab() {
        UserFragment.payStatusCounts.clear();
        UserFragment.groupBuyCounts.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", "3")).setup().get();
        TestSupport.waitUntil(() -> UserFragment.payStatusCounts.size() == 4 && UserFragment.groupBuyCounts.size() == 3);
        return main;
    }

    /** Drags the list up past its end, as a finger asking for the next page does. */
    static void pullUp(SmartRefreshLayout layout) {
        layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 1000, 0));
        layout.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 500, 0));
        layout.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 500, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Row `position` of a list, laid out. */
    static View row(RecyclerView list, int position) {
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 4000);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }
}
