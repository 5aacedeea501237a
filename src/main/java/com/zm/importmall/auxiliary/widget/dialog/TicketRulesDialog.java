/*
 * Full-width dialog showing the ticket rules layout, closed by its close icon or by the caller
 * through dismissIfShowing. onCreate sets the content, requests fullscreen on API 19 and above,
 * and gives the window full width with a height taken from the content. showDialog and
 * dismissIfShowing skip the call when the dialog is already in the requested state.
 */
package com.zm.importmall.auxiliary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.zm.importmall.R;

/**
 * 电子券规则
 */

public class TicketRulesDialog extends Dialog {

    private Context context;


    public TicketRulesDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ticket_rules);

        hideStatusBar();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        findViewById(R.id.iv_ticket_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIfShowing();
            }
        });

    }

    private void hideStatusBar() {
        // FLAG_FULLSCREEN hides the status bar while this window is in front; on older versions
        // the status bar stays visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                    .FLAG_FULLSCREEN);
        }
    }

    /**
     * 展示Dialog
     */
    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    /**
     * 取消Dialog
     */
    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

}
