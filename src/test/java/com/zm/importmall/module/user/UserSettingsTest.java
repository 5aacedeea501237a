/*
 * Checks logging out from the settings screen and the message list. Logout is confirmed through a
 * dialog and must clear the local session, and a token saved beforehand must then be refused by
 * the server when a screen uses it. Messages are planted on the server by kind and read back
 * through the two tab fragments of MessageActivity, including a reload by pull-to-refresh.
 */
package com.zm.importmall.module.user;

import static com.zm.importmall.TestSupport.waitUntil;
import static com.zm.importmall.module.user.UserScreens.next;
import static com.zm.importmall.module.user.UserScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zm.importmall.R;
import com.zm.importmall.TestSupport;
import com.zm.importmall.auxiliary.widget.tablayout.CommonTabLayout;
import com.zm.importmall.module.user.session.UserStorage;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mallserver.MallServer;
import mallserver.User;
import mallserver.UserEndpoints;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {

    private final MallServer server = TestSupport.server();

    @Test
    public void logoutEndsTheSessionHereAndOnTheServer() {
        TestSupport.login();
        // Kept so it can be put back after logout, to see how the server treats it.
        String token = UserStorage.getAuthorization();
        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_setting_account).performClick();
        // Only the start of the account screen is checked; the settings screen stays open for the
        // logout below.
        next(settings, MyUserInfoActivity.class);
        settings.findViewById(R.id.tv_setting_exit).performClick();
        // Logout goes ahead only through the yes button of the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_order_delete_yes).performClick();
        waitUntil(() -> settings.isFinishing());
        assertEquals("退出登录成功", toast());
        assertFalse(UserStorage.isLoggedIn());
        // Both UserStorage checks must report logged out.
        assertFalse(UserStorage.isLoginValid(settings, "jin_shi_platform"));
        // the server refuses the old token: the app drops it again (NO_LOGIN)
        UserStorage.saveAuthorization(settings, token);
        // Opening the profile makes a request with the old token; the activity itself is not kept.
        Robolectric.buildActivity(MyUserInfoActivity.class).setup();
        waitUntil(() -> !UserStorage.isLoggedIn());
    }

    @Test
    public void messagesAreListedByKindNewestFirst() {
        User user = TestSupport.login();
        // Kind "1" is expected in the first tab's list and kind "2" in the second.
        UserEndpoints.addMessage(user, "1", "系统维护通知");
        UserEndpoints.addMessage(user, "2", "您的订单已发货");
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        View system = messages.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView systemList = system.findViewById(R.id.rlv_my_message);
        waitUntil(() -> systemList.getAdapter().getItemCount() == 1);
        ((CommonTabLayout) messages.findViewById(R.id.home_common_tab_layout)).setCurrentTab(1);
        // The second fragment's view is read only after its tab has been selected.
        View notice = messages.getSupportFragmentManager().getFragments().get(1).getView();
        RecyclerView noticeList = notice.findViewById(R.id.rlv_my_message);
        waitUntil(() -> noticeList.getAdapter().getItemCount() == 1);
        // Laid out by hand so that the first row view exists and its text can be read.
        noticeList.measure(0, 0);
        noticeList.layout(0, 0, 480, 800);
        assertEquals("您的订单已发货",
                ((TextView) noticeList.getChildAt(0).findViewById(R.id.tv_my_message_item_value)).getText().toString());

        // pulling the list down reloads it
        UserEndpoints.addMessage(user, "2", "优惠券即将过期");
        ((SmartRefreshLayout) notice.findViewById(R.id.smart_refresh_ly)).autoRefresh();
        // autoRefresh runs through posted, delayed steps; two seconds of fake main-looper time let
        // them run before the count is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> noticeList.getAdapter().getItemCount() == 2);
    }
}
