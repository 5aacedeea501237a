/*
 * Checks the coupon screen's three pages after the user's first coupon is spent on an order. The
 * unused page and the used page each hold one coupon with its name, threshold and state texts. The
 * third page shows its empty view but keeps its refresh layout, and the title bar's right text
 * opens a dialog. The coupon is spent through Shop.order with couponHisId, so the server has
 * already marked it used when the screen loads.
 */
package com.zm.importmall.module.user;

import static com.zm.importmall.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zm.importmall.R;
import com.zm.importmall.TestSupport;
import com.zm.importmall.auxiliary.widget.others.ViewPagerEx;
import com.zm.importmall.auxiliary.widget.ui.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mallserver.User;

@RunWith(RobolectricTestRunner.class)
public class MyTicketActivityTest {

    @Test
    public void couponsAreListedByStateWithTheirRules() throws Exception {
        User user = TestSupport.login();
        // the welcome coupon of 5 off 20 pays part of an order
        String used = user.list("coupons").get(0).get("couponHisId").getAsString();
        Shop.order(user, 1, "couponHisId", used);

        MyTicketActivity a = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
        ViewPagerEx pager = a.findViewById(R.id.vp_order);
        RecyclerView unused = Shop.list(pager, 0, R.id.rlv_my_order);
        RecyclerView usedList = Shop.list(pager, 1, R.id.rlv_my_order);
        // The two pages load separately, so the wait covers both counts before anything is laid
        // out.
        TestSupport.waitUntil(() -> unused.getAdapter().getItemCount() == 1 && usedList.getAdapter().getItemCount() == 1);
        Shop.laidOut(unused);
        Shop.laidOut(usedList);
        assertEquals("零食满减券", text(unused.getChildAt(0), R.id.tv_ticket_item_name));
        assertEquals("满59.0可用", text(unused.getChildAt(0), R.id.tv_ticket_item_moneyDesc));
        assertEquals("此券未使用", text(unused.getChildAt(0), R.id.tv_ticket_item_state));
        assertEquals("新人专享券", text(usedList.getChildAt(0), R.id.tv_ticket_item_name));
        assertEquals("此券已使用", text(usedList.getChildAt(0), R.id.tv_ticket_item_state));
        // an empty tab can still be pulled to refresh
        View expired = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        TestSupport.waitUntil(() -> expired.findViewById(R.id.ll_order_rlv_noMessage).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, expired.findViewById(R.id.smart_refresh_ly).getVisibility());

        ((TitleBar) a.findViewById(R.id.titlebar)).getRightTextView().performClick();
        // The dialog is found as the latest one shown after the tap.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
