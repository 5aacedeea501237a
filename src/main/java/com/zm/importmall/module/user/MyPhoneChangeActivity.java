/*
 * Runs both steps of changing the bound phone number in one screen, chosen by the "type" extra.
 * Type 1 hides the number field and sends a code to the stored number at once. Once that code
 * checks out, it reopens this screen as type 2 and finishes. Type 2 takes a new number, sends a
 * code to it and binds it with the entered code. A 60-second countdown on the send button limits
 * resends, and text watchers enable the buttons only when the inputs reach the required lengths.
 */
package com.zm.importmall.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.community.VerifyApi;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.auxiliary.widget.ui.TitleBar;
import com.zm.importmall.module.user.session.UserStorage;

public class MyPhoneChangeActivity extends BaseActivity{
    private TitleBar titleBar;
    private TextView descText;
    private EditText phoneEdit, codeEdit;
    private TextView sendButton, okButton;
    private View line;

    private CountDownTimer countDownTimer;

    /**
     * -1 when the extra is absent. Any value other than 1 follows the new-number path in
     * sendVerifyCode and the click handler, while initViews sets up the screen only for 1 or 2.
     */
    private int type = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_phone_change);
        type = getIntent().getIntExtra("type", -1);
        initViews();
        // Assigned only after initViews returns; the type-1 send inside initViews touches it only
        // from its success callback.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, since division truncates: 42300 ms remaining shows 42.
                sendButton.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                // Makes the button clickable again after the click handler blocked it.
                sendButton.setClickable(true);
                sendButton.setText("获取验证码");
            }
        };
    }

    private void sendVerifyCode(){
        String mobileNum = "";
        String codeType = "";
        // Step 1 sends the code to the number already stored on the account; other steps send to
        // the typed number. The code type goes with the request to mark which step the code is
        // for.
        if (type == 1) {
            mobileNum = UserStorage.loadUser().mobileNum;
            codeType = "oldBind";
        } else {
            mobileNum = phoneEdit.getText().toString().trim();
            codeType = "secondBind";
        }
        VerifyApi.sendVerifyCode(mobileNum, codeType, new VerifyApi.VerifyCallback() {
            @Override
            public void onSuccess() {
                countDownTimer.start();
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.showToast("获取验证码失败");
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_phone_change_send:
                    // 发送验证码
                    sendVerifyCode();
                    // The countdown starts and the button stops taking clicks right away, before
                    // the request's result is known.
                    countDownTimer.start();
                    sendButton.setClickable(false);
                    break;
                case R.id.tv_phone_change_ok:
                    if (type == 1) {
                        // OK is disabled while the request is pending so it cannot be sent twice.
                        // Only failure turns it back on, because success leaves the screen.
                        okButton.setEnabled(false);
                        // 验证旧手机
                        VerifyApi.checkVerifyCode(codeEdit.getText().toString().trim(), new VerifyApi.VerifyCallback() {
                            @Override
                            public void onSuccess() {
                                // The next step is a fresh instance of this activity with type 2;
                                // finishing this one keeps step 1 off the back stack.
                                Intent intent = new Intent(getApplicationContext(), MyPhoneChangeActivity.class);
                                intent.putExtra("type", 2);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onFailure(String error) {
                                ToastUtils.showToast(error);
                                okButton.setEnabled(true);
                            }
                        });
                    } else {
                        okButton.setEnabled(false);
                        // 绑定新手机
                        VerifyApi.bindMobile(codeEdit.getText().toString().trim(), phoneEdit.getText().toString(), new VerifyApi.VerifyCallback() {
                            @Override
                            public void onSuccess() {
                                finish();
                            }

                            @Override
                            public void onFailure(String error) {
                                ToastUtils.showToast(error);
                                okButton.setEnabled(true);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    };


    private void initViews(){
        titleBar = (TitleBar)findViewById(R.id.titlebar);
        descText = (TextView)findViewById(R.id.tv_phone_change_desc);
        phoneEdit = (EditText) findViewById(R.id.et_phone_change_phone);
        line = findViewById(R.id.view_phone_change_line);
        codeEdit = (EditText)findViewById(R.id.et_phone_change_yzm);
        sendButton = (TextView)findViewById(R.id.tv_phone_change_send);
        okButton = (TextView)findViewById(R.id.tv_phone_change_ok);

        sendButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);

        // Step 1 needs no typed number, so the field and its underline are hidden and the code is
        // requested immediately.
        if (1 == type) {
            phoneEdit.setVisibility(View.INVISIBLE);
            line.setVisibility(View.INVISIBLE);
            descText.setText("已向您" + UserStorage.maskPhone(UserStorage.loadUser().mobileNum) + "的账号\n" + "发送验证码");
            sendVerifyCode();
        } else if (2 == type) {
            phoneEdit.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            descText.setText("请输入您的新手机号码\n" + "完成验证换绑");
            okButton.setText("立即绑定");

            phoneEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Exactly 11 characters enable both buttons and any other length disables
                    // them, so a 10-character number cannot request a code.
                    if (s.toString().length() == 11) {
                        okButton.setEnabled(true);
                        sendButton.setEnabled(true);
                    } else {
                        okButton.setEnabled(false);
                        sendButton.setEnabled(false);
                    }
                }
            });
        }

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A 4-character code enables OK. In type 2 the phone watcher also switches OK, so
                // whichever field changed last decides its state.
                if (s.toString().length() == 4) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }
        });

    }
}
