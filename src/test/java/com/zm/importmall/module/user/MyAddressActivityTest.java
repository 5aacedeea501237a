/*
 * Drives the address list screen and the address form under Robolectric for a user logged in
 * through TestSupport.login, checking both what the screens show and what the server stores in the
 * user's "addresses" list. The main test goes from the list to the form through
 * startActivityForResult. It fills the fields, picks the area through the popup pager with pick,
 * saves, and hands the form's result back to the list. It then reopens the list from the server
 * and deletes the entry. The other tests cover an edit save with no address, an area without its
 * county, title sizes at xhdpi, and closing the list when it is picking for checkout.
 */
package com.zm.importmall.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import mallserver.User;

/**
 * Every test here calls TestSupport.login first, so each screen talks to the server as a logged-in
 * user.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAddressActivityTest {

    @Test
    public void addsAnAddressAsDefaultThenDeletesIt() {
        // The User is kept so the test can read the server's stored addresses after each step.
        User user = TestSupport.login();
        MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        View empty = list.findViewById(R.id.ll_address_noMessage);
        // The empty view turns visible only once the list's load has answered, so the add tap
        // waits for it.
        TestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE);

        list.findViewById(R.id.ll_address_add).performClick();
        // The recorded IntentForResult is kept because its intent both starts the form and later
        // routes the form's result back to the list.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // Building the form from the recorded intent gives it exactly the extras the list sent.
        MyAddressAddActivity add = Robolectric.buildActivity(MyAddressAddActivity.class, started.intent).setup().get();
        View save = add.findViewById(R.id.tv_address_add_save);
        ((TextView) add.findViewById(R.id.et_address_add_phone)).setText("13800000000");
        ((TextView) add.findViewById(R.id.et_address_add_address)).setText("1号楼101");
        // the area is picked in the popup: province, city, county, then 确定
        add.findViewById(R.id.tv_address_add_city).performClick();
        // The area picker is a PopupWindow, so it is taken as the application shadow's latest
        // popup.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewPager pages = picker.getContentView().findViewById(R.id.vp_select_city);
        // Province, city and county are picked in that order; pick waits for each name to appear
        // in the pager before tapping it.
        pick(pages, "湖北省");
        pick(pages, "宜昌市");
        pick(pages, "伍家岗区");
        picker.getContentView().findViewById(R.id.tv_select_city_ok).performClick();
        assertFalse(picker.isShowing());
        // The confirmed area shows the three names joined by two spaces, the same string the
        // server later stores as addressArea.
        assertEquals("湖北省  宜昌市  伍家岗区", ((TextView) add.findViewById(R.id.tv_address_add_city)).getText().toString());
        // no receiver yet: saving is refused
        assertFalse(save.isEnabled());
        ((TextView) add.findViewById(R.id.et_address_add_name)).setText("张三");
        // Only once the receiver name is typed does save become enabled; phone, detail and area
        // alone left it off.
        assertTrue(save.isEnabled());
        // Tapping the default icon before saving is what makes the stored entry's isDefault equal
        // 1.
        add.findViewById(R.id.iv_address_add_default).performClick();
        save.performClick();
        // The form finishes only after its save call returns, so the stored first address can then
        // be checked field by field.
        TestSupport.waitUntil(add::isFinishing);
        assertEquals("张三", user.list("addresses").get(0).get("receiver").getAsString());
        assertEquals(1, user.list("addresses").get(0).get("isDefault").getAsInt());
        assertEquals("湖北省  宜昌市  伍家岗区", user.list("addresses").get(0).get("addressArea").getAsString());

        // The two activities were built separately, so the form's result code and intent are
        // passed to the list by hand with the original request intent.
        shadowOf(list).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        RecyclerView rows = list.findViewById(R.id.rlv_address);
        // A RecyclerView has no child rows until it is measured and laid out; the 1080 by 1920
        // bounds leave room for the first row.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals(View.GONE, empty.getVisibility());
        View row = rows.getChildAt(0);
        // The row shows the receiver and the phone joined by two spaces.
        assertEquals("张三  13800000000", ((TextView) row.findViewById(R.id.tv_address_item_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_address_item_default).getVisibility());

        // opened again, the list comes from the server
        list = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        // A newly built list has no form result to use, so its single row can only come from the
        // server load that the wait covers.
        RecyclerView again = list.findViewById(R.id.rlv_address);
        TestSupport.waitUntil(() -> again.getAdapter().getItemCount() == 1);
        again.measure(0, 0);
        again.layout(0, 0, 1080, 1920);
        // The empty view is taken from the new activity, because the earlier one belongs to the
        // first list.
        View none = list.findViewById(R.id.ll_address_noMessage);
        again.getChildAt(0).findViewById(R.id.ll_address_delete).performClick();
        // the dialog's left button confirms the delete
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_order_delete_no).performClick();
        // The empty view comes back only after the delete call has answered, and by then the
        // server's addresses list is empty too.
        TestSupport.waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertTrue(user.list("addresses").isEmpty());
    }

    @Test
    public void editingWithNoAddressGivenLeavesTheFormOpen() {
        TestSupport.login();
        MyAddressAddActivity add = Robolectric.buildActivity(MyAddressAddActivity.class,
                new Intent().putExtra("desc", "编辑")).setup().get();
        UserScreens.type(add, R.id.et_address_add_name, "张三");
        UserScreens.type(add, R.id.et_address_add_phone, "13800000000");
        UserScreens.type(add, R.id.et_address_add_address, "1号楼101");
        // UserScreens.type also fills the area text view directly, so the area popup is never used
        // here.
        UserScreens.type(add, R.id.tv_address_add_city, "北京  北京市  朝阳区");
        add.findViewById(R.id.tv_address_add_save).performClick();
        TestSupport.waitUntil(() -> "地址不存在".equals(UserScreens.toast()));
        assertFalse(add.isFinishing());
    }

    /** Taps the popup's list item named name once its page has loaded it (the popup lays out as the looper idles). */
    private static void pick(ViewPager pages, String name) {
        ArrayList<View> found = new ArrayList<>();
        TestSupport.waitUntil(() -> {
            // FIND_VIEWS_WITH_TEXT matches views whose text contains name, and the list is only
            // read after a poll finds at least one match.
            pages.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // The first match in the pager's view order is tapped.
        found.get(0).performClick();
    }

    @Test
    public void theAreaIsTakenOnlyWithItsCounty() {
        TestSupport.login();
        MyAddressAddActivity add = Robolectric.buildActivity(MyAddressAddActivity.class).setup().get();
        TextView area = add.findViewById(R.id.tv_address_add_city);
        // The starting text is captured so the refused confirm can be checked against it, whatever
        // the form shows by default.
        String before = area.getText().toString();
        area.performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View popup = picker.getContentView();
        ViewPager pages = popup.findViewById(R.id.vp_select_city);
        pick(pages, "湖北省");
        // no county page yet: its tab does not open
        popup.findViewById(R.id.tv_select_city_county).performClick();
        // view_line3 staying GONE is what shows that the county tab did not open.
        assertEquals(View.GONE, popup.findViewById(R.id.view_line3).getVisibility());
        pick(pages, "宜昌市");
        popup.findViewById(R.id.tv_select_city_ok).performClick();
        assertTrue(picker.isShowing());
        assertEquals(before, area.getText().toString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void titleBarTextsKeepTheirSizesOnADenseScreen() {
        TestSupport.login();
        MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        assertEquals(list.getResources().getDimension(R.dimen.title_bar_title_size),
                ((TextView) list.findViewById(R.id.tv_title)).getTextSize(), 1);
        assertEquals(list.getResources().getDimension(R.dimen.title_bar_action_size),
                ((TextView) list.findViewById(R.id.tv_left_action_text)).getTextSize(), 1);
    }

    @Test
    public void pickingAnAddressForCheckoutClosesTheList() throws Exception {
        User user = TestSupport.login();
        // One address is created on the server with the same edit call Shop.order uses, so the
        // list has exactly one row to tap.
        TestSupport.server().call("food-user-api/user/address/edit", user, "type", "1", "receiver", "李四",
                "mobile", "13900000000", "addressDetail", "2号楼", "addressArea", "上海  上海市  徐汇区");
        Intent intent = new Intent().putExtra("IamComming", 1);
        MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.rlv_address);
        TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).performClick();
        assertTrue(list.isFinishing());
    }
}
