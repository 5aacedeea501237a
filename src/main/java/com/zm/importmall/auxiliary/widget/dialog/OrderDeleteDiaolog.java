/*
 * Confirmation dialog reused for three actions chosen through showWithType: cancelling an order
 * (type 0), deleting an address (type 1) and logging out (type 2). Views are looked up in
 * onCreate, which runs on the first show(), so showWithType calls show() before touching any view.
 * For type 0 the dialog itself posts the cancel request, shows a toast and broadcasts a
 * PayEventEntity on EventBus; types 1 and 2 only call the OnConfirmListener. Each type installs
 * its own click handlers on the same two buttons, so the latest call decides what they do.
 */
package com.zm.importmall.auxiliary.widget.dialog;

import okhttp3.FormBody;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.widget.listener.DebouncedClickListener;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.user.entity.PayEventEntity;

import de.greenrobot.event.EventBus;

/**
 * 功能:删除订单弹框
 */

public class OrderDeleteDiaolog extends Dialog {

    private Context context;
    private TextView titleView;
    private TextView cancelButton;
    private TextView confirmButton;
    private int deleteType;//0.取消订单 1.删除地址 2.退出登录
    /**
     * Set only for type 0 and sent as the orderId form field.
     */
    private String orderId;
    /**
     * Optional: types 1 and 2 check it for null, and type 0 never uses it.
     */
    private OnConfirmListener confirmListener;

    public interface OnConfirmListener {
        void onConfirm();
    }

    public OrderDeleteDiaolog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_delete);

        titleView = (TextView) findViewById(R.id.tv_dialog_order_delete_title);
        cancelButton = (TextView) findViewById(R.id.tv_dialog_order_delete_no);
        confirmButton = (TextView) findViewById(R.id.tv_dialog_order_delete_yes);

        // Default wiring. showWithType reinstalls handlers on every accepted call, so this matters
        // only if the dialog is shown some other way.
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    /**
     * This listener only acts for type 0. Types 1 and 2 replace it with their own click handlers
     * on both buttons, and type 0 puts it back.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.tv_dialog_order_delete_no:
                    dismissIfShowing();
                    break;
                case R.id.tv_dialog_order_delete_yes:
                    if (deleteType == 0) {
                        //取消订单
                        FormBody body = new FormBody.Builder().add("orderId", "" + orderId).build();
                        HttpClient.getInstance().post(ApiUrls.CANCEL_ORDER_URL, body, new HttpClient.ResultCallback() {
                            @Override
                            public void onSuccess(String response) {
                                ToastUtils.showToast("取消成功");
                                EventBus.getDefault().post(new PayEventEntity("取消订单"));
                                // The dialog dismisses only after a successful response; on error
                                // the toast shows and the dialog stays open for another try.
                                dismissIfShowing();
                            }

                            @Override
                            public void onError(String code, String error) {
                                ToastUtils.showToast(error);
                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * Restores the type 0 texts, which types 1 and 2 overwrite on the same views.
     */
    private void bindTexts() {
        titleView.setText("确定要取消订单嘛？");
        cancelButton.setText("暂不");
        confirmButton.setText("确定");
    }

    public void showWithType(int type, String orderId) {
        // A call made while the dialog is showing is ignored entirely, so the type, orderId and
        // handlers stay as they were.
        if (!isShowing()) {
            // show() comes first because on the first call it runs onCreate, which finds the views
            // used below.
            show();
            this.deleteType = type;
            if (type == 0) {
                this.orderId = orderId;
                cancelButton.setOnClickListener(clickListener);
                confirmButton.setOnClickListener(clickListener);

                bindTexts();
            } else if (type == 1) {
                titleView.setText("确定要删除地址嘛？");
                cancelButton.setText("确定");
                confirmButton.setText("取消");
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissIfShowing();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmListener != null)
                            confirmListener.onConfirm();

                        dismissIfShowing();
                    }
                });

            } else if (type == 2) {

                // Logout keeps the usual roles: cancelButton dismisses, and confirmButton runs the
                // listener and then dismisses.
                titleView.setText("确定退出当前帐号嘛？");
                cancelButton.setText("取消");
                confirmButton.setText("确定");
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissIfShowing();
                    }
                });

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmListener != null)
                            confirmListener.onConfirm();
                        dismissIfShowing();
                    }
                });
            }
        }
    }

    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
