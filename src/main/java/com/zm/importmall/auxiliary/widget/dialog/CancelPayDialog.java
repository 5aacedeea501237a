/*
 * Two-button confirmation dialog built from the dialog_cancle_pay layout with the custom_dialog
 * style. onCreate looks up and wires the views, so they exist only after the first show(). The
 * cancel button dismisses the dialog; the confirm button only calls the OnConfirmListener and
 * leaves dismissing to that listener or to the caller.
 */
package com.zm.importmall.auxiliary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.widget.listener.DebouncedClickListener;

/**
 * 取消付款
 */

public class CancelPayDialog extends Dialog {

    private Context context;
    private TextView cancelButton;
    private TextView confirmButton;
    /**
     * The listener is called without a null check, so setConfirmListener must be called before the
     * confirm button can be pressed.
     */
    private OnConfirmListener confirmListener;

    public interface OnConfirmListener {
        void onConfirm();
    }

    public CancelPayDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
    }

    /**
     * One DebouncedClickListener serves both buttons and dispatches on the clicked view's id.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.tv_dialog_cancel_pay_cancel:
                    dismissIfShowing();
                    break;
                case R.id.tv_dialog_cancel_pay_yes:
                    confirmListener.onConfirm();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancle_pay);

        cancelButton = (TextView) findViewById(R.id.tv_dialog_cancel_pay_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_dialog_cancel_pay_yes);

        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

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
