/*
 * Confirms payment for an order whose id comes from the launching intent. It loads the order to
 * show the total and the amount due, then loads the delivery address by the order's address id.
 * Payment completion arrives as a PayEventEntity on the EventBus, which routes the user to the
 * single or group success page by order type. The bus registration in initViews is matched by
 * unregistering in onDestroy. Both the title-bar back arrow and the back key open a cancel
 * confirmation.
 */
package com.zm.importmall.module.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.community.AddressApi;
import com.zm.importmall.auxiliary.community.OrderApi;
import com.zm.importmall.auxiliary.widget.dialog.CancelPayDialog;
import com.zm.importmall.auxiliary.widget.ui.TitleBar;
import com.zm.importmall.module.pay.OrderService;
import com.zm.importmall.module.user.entity.Address;
import com.zm.importmall.module.user.entity.Order;
import com.zm.importmall.module.user.entity.PayEventEntity;
import com.zm.importmall.module.user.session.UserStorage;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 确认支付
 */

public class ActivityPaySubmit extends BaseActivity {

    private ImageView                          wechatIcon;
    private ImageView                          alipayIcon;
    private TextView                           nameText;
    private TextView                           totalPriceText;
    private TextView                           addressText;
    private TextView                           submitText;
    private CancelPayDialog                    cancelDialog;
    private String                             orderId;

    //订单信息
    private Order order;

    //支付类型 1：微信，2：支付宝
    private int payType = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtity_pay_submit);
        // initViews must run first: it reads orderId from the intent and binds the text views that
        // the order callback fills.
        initViews();
        loadOrder();
    }

    private void loadOrder() {
        OrderApi.getOrderById(orderId, new OrderApi.OrderCallback() {
            @Override
            public void onSuccess(Order data) {
                order = data;

                // The total shown is goods price plus delivery price, while the submit button
                // shows actualPrice instead.
                totalPriceText.setText("¥" + (order.orderPrice + order.expressPrice));
                submitText.setText("确认支付：¥" + order.actualPrice);

                // Chained after the order load because the address id is only known from the
                // order.
                loadAddress(order.addressId);
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    private void loadAddress(String addressId) {
        AddressApi.loadAddress(addressId + "", new AddressApi.AddressCallback() {
            @Override
            public void onAddressList(List<Address> dataList) {

            }

            @Override
            public void onAddress(Address data) {
                nameText.setText("收货人：" + data.name + "  " + data.phone);
                addressText.setText(data.city + "  " + data.address);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void initViews() {
        // Registered before any payment can start, so a success event posted while this page is
        // alive reaches onEventMainThread; onDestroy undoes it.
        EventBus.getDefault().register(this);
        orderId = getIntent().getStringExtra("orderId");
        //titleBar左箭头显示对话框
        TitleBar titleBar = (TitleBar) findViewById(R.id.pay_titlebar);
        titleBar.getLeftTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });
        wechatIcon = (ImageView) findViewById(R.id.tv_pay_submit_wechat_iv);
        alipayIcon = (ImageView) findViewById(R.id.tv_pay_submit_alipay_iv);
        nameText = (TextView) findViewById(R.id.tv_pay_submit_name);
        totalPriceText = (TextView) findViewById(R.id.pay_submit_total_price);
        addressText = (TextView) findViewById(R.id.tv_pay_submit_address);
        submitText = (TextView) findViewById(R.id.tv_pay_submit_submit);
        submitText.setOnClickListener(clickListener);
        findViewById(R.id.pay_submit_wechat_ll).setOnClickListener(clickListener);
        findViewById(R.id.pay_submit_alipay_ll).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.pay_submit_wechat_ll){
                payType = 1;
                // Selecting a method only switches which icon shows as selected and records the
                // choice in payType.
                updatePayIcons(payType);
            }else if (v.getId() == R.id.pay_submit_alipay_ll){
                payType = 2;
                updatePayIcons(payType);
            }else if (v.getId() == R.id.tv_pay_submit_submit){
                submitPay();
            }
        }
    };

    /**
     * Requests a WeChat prepay with the order id, the logged-in user's id and openId, and the
     * actual price; it does nothing until loadOrder has delivered the order.
     */
    private void submitPay(){
        if (order == null) return;
        OrderService.requestWxPrepay(order.orderId+"",UserStorage.loadUser().userId+"",
                order.actualPrice+"",UserStorage.loadUser().openId+"");
    }

    private void updatePayIcons(int payType){
        wechatIcon.setImageResource(payType == 1 ? R.mipmap.iv_pay_select : R.mipmap.iv_pay_unselect);
        alipayIcon.setImageResource(payType == 2 ? R.mipmap.iv_pay_select : R.mipmap.iv_pay_unselect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Shows the cancel dialog and keeps the key, so the page closes only through the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            //弹出一个alertDialog提示
            showCancelDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showCancelDialog(){
        cancelDialog = new CancelPayDialog(this);
        // Touching outside does not dismiss it, so the dialog stays up until a button is used.
        cancelDialog.setCanceledOnTouchOutside(false);
        cancelDialog.setConfirmListener(cancelListener);
        cancelDialog.show();
    }

    private CancelPayDialog.OnConfirmListener cancelListener = new CancelPayDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            // Confirming closes the dialog and this page.
            cancelDialog.dismiss();
            finish();
        }
    };

    /**
     * EventBus calls this on the main thread when a PayEventEntity is posted. orderType 1 goes to
     * the single-purchase success page; any other type goes to the group page with isShow set, so
     * the invitation dialog opens at once. This page finishes either way.
     */
    public void onEventMainThread(PayEventEntity payEventEntity) {
        if (order.orderType == 1){
            Intent intent = new Intent(ActivityPaySubmit.this,ActivitySinglePaySuccess.class);
            intent.putExtra("orderId",order.orderId);
            startActivity(intent);
        }else{
            Intent intent = new Intent(ActivityPaySubmit.this,ActivityGroupPaySuccess.class);
            intent.putExtra("orderId",order.orderId);
            intent.putExtra("isShow",true);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
