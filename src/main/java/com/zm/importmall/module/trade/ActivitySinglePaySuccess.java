/*
 * Shows the success page after a single (non-group) purchase. It loads recommended products for
 * display, and loads the order by the id from the intent; the see-order button passes that id on.
 * The go button returns to the home page through the app's scheme link.
 */
package com.zm.importmall.module.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.community.OrderApi;
import com.zm.importmall.auxiliary.scheme.SchemeLauncher;
import com.zm.importmall.auxiliary.scheme.config.SchemeConfig;
import com.zm.importmall.auxiliary.widget.ui.GeneralRecommendView;
import com.zm.importmall.module.home.api.HomeApi;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;
import com.zm.importmall.module.user.MyOrderDetailsActivity;
import com.zm.importmall.module.user.entity.Order;

import java.util.List;

/**
 * 单独购买：支付成功支付界面
 */

public class ActivitySinglePaySuccess extends BaseActivity {

    private String orderId;
    //订单信息
    private Order order;
    private GeneralRecommendView recommendView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_pay_success);
        initViews();
        // initViews must run first because it reads the order id that the load needs.
        loadOrder();
    }

    private void loadOrder() {
        OrderApi.getOrderById(orderId, new OrderApi.OrderCallback() {
            @Override
            public void onSuccess(Order data) {
                // The order is only stored; nothing on screen is drawn from it.
                order = data;

            }

            @Override
            public void onError(String message) {
            }
        });
    }

    private void initViews(){
        orderId = getIntent().getStringExtra("orderId");
        findViewById(R.id.activity_single_pay_success_go).setOnClickListener(clickListener);
        findViewById(R.id.activity_single_pay_success_see_order).setOnClickListener(clickListener);

        // Recommendations load independently of the order; on error the view gets no data.
        recommendView = (GeneralRecommendView)findViewById(R.id.activity_single_pay_success_grv);
        HomeApi.getRecommendProducts(new HomeApi.ProductListCallback() {
            @Override
            public void onSuccess(List<HomeCommonAPIEntity> homeCommonAPIEntities) {
                recommendView.setData(homeCommonAPIEntities);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.activity_single_pay_success_go){
                // Opens the same home scheme link the group success page uses, without closing
                // this page.
                SchemeLauncher.open(ActivitySinglePaySuccess.this, SchemeConfig.scheme + "://" + SchemeConfig.host + "/native?name=home&index=1");
            }else if (v.getId() == R.id.activity_single_pay_success_see_order){
                Intent intent = new Intent(ActivitySinglePaySuccess.this,
                        MyOrderDetailsActivity.class);
                // Passes the order id from the intent under the key "order", whether or not
                // loadOrder has answered, and closes this page.
                intent.putExtra("order",orderId);
                startActivity(intent);
                finish();
            }
        }
    };
}
