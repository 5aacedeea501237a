/*
 * Drives the main screen opened on its fourth tab (index extra "3") against the test server and
 * checks both faces of the mine tab. Logged out, it shows the placeholder name and the login
 * prompt, and a tap on an order row starts the login screen. Logged in, it shows the profile name
 * and per-state order counts, which arrive asynchronously and are fetched again when the tab is
 * left and reselected. addOrder plants orders straight into the server's user data before the
 * screen is built.
 */
package com.zm.importmall.module.user;

import static com.zm.importmall.TestSupport.text;
import static com.zm.importmall.TestSupport.waitUntil;
import static com.zm.importmall.module.user.UserScreens.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.zm.importmall.R;
import com.zm.importmall.TestSupport;
import com.zm.importmall.auxiliary.widget.tablayout.CommonTabLayout;
import com.zm.importmall.entrance.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mallserver.User;

@RunWith(RobolectricTestRunner.class)
public class UserMineTabTest {

    /**
     * Gets the test server before setup(), so whatever TestSupport prepares is in place when the
     * activity starts.
     */
    private static MainActivity openMineTab() {
        TestSupport.server();
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", "3")).setup().get();
    }

    private static void addOrder(User user, int state) {
        JsonObject order = new JsonObject();
        // The id comes from the server's counter and is turned into a string with + "".
        order.addProperty("orderId", TestSupport.server().nextId() + "");
        order.addProperty("orderState", state);
        user.list("orders").add(order);
    }

    @Test
    public void loggedOutTheTabAsksToLogInFirst() {
        MainActivity main = openMineTab();
        assertEquals("GET不到姓名", text(main.getWindow().getDecorView(), R.id.tv_my_userName));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_my_login).getVisibility());
        main.findViewById(R.id.rl_my_stayPay).performClick();
        // only looked at: an open login screen would take later WeChat answers
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.iv_my_setting).performClick();
        next(main, MySettingActivity.class);
    }

    @Test
    public void loggedInTheTabShowsTheProfileAndReloadsTheOrderCounts() {
        User user = TestSupport.login();
        addOrder(user, 13);
        addOrder(user, 13);
        addOrder(user, 53);
        MainActivity main = openMineTab();
        // The badges fill in only after the server answers, so the test polls; the two orders in
        // state 13 are expected under the stayPay badge.
        waitUntil(() -> "2".equals(text(main.getWindow().getDecorView(), R.id.tv_my_stayPay_number)));
        assertEquals(user.profile.get("userName").getAsString(), text(main.getWindow().getDecorView(), R.id.tv_my_userName));
        // The single state-53 order is expected under stayCloseGoods, and a badge with no matching
        // order is hidden rather than shown as 0.
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.tv_my_stayCloseGoods_number));
        assertEquals(View.GONE, main.findViewById(R.id.tv_my_stayShare_number).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_my_login).getVisibility());
        main.findViewById(R.id.iv_my_message).performClick();
        next(main, MessageActivity.class);

        // An order added after the first load appears only if the tab reloads. Switching to tab 0
        // and back to tab 3 must trigger that reload, and the state-51 order is then expected
        // under staySendGoods.
        addOrder(user, 51);
        CommonTabLayout tabs = main.findViewById(R.id.home_common_tab_layout);
        tabs.setCurrentTab(0);
        tabs.setCurrentTab(3);
        waitUntil(() -> "1".equals(text(main.getWindow().getDecorView(), R.id.tv_my_staySendGoods_number)));
    }
}
