/*
 * Opens the favourites screen from the mine tab, first with nothing collected and then after two
 * products are collected on the server. It checks the empty message, the row count, and that a row
 * tap starts GoodsDetail with its productId. The start intent is reused so that the second screen
 * reloads from the server.
 */
package com.zm.importmall.module.user;

import static com.zm.importmall.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zm.importmall.R;
import com.zm.importmall.TestSupport;
import com.zm.importmall.entrance.MainActivity;
import com.zm.importmall.module.trade.GoodsDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mallserver.User;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

    @Test
    public void favouritesAreListedAndOpenTheirProduct() throws Exception {
        User user = TestSupport.login();
        MainActivity main = Shop.mineTab();
        main.findViewById(R.id.ll_my_collection).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class, intent).setup().get();
        View empty = a.findViewById(R.id.fl_all_order_noMessage);
        TestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("好像木有收藏记录哦", text(empty, R.id.tv_order_no_desc));

        // A single call with productIds 1,2 and type 1 collects both products.
        TestSupport.server().call("food-user-api/user/product/collect/edit", user, "productIds", "1,2", "type", "1");
        // A new activity is built because the first one has already shown its empty result.
        a = Robolectric.buildActivity(MyCollectionActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.rlv_all_order);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, a.findViewById(R.id.fl_all_order_noMessage).getVisibility());

        Shop.row(list, 1).performClick();
        Intent product = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsDetail.class.getName(), product.getComponent().getClassName());
        // Row 1 opens product 1, so the list does not keep the order of the ids sent; product 2
        // sits in row 0.
        assertEquals("1", product.getStringExtra("productId"));
    }
}
