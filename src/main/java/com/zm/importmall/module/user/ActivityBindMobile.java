/*
 * Screen that binds a mobile number to an account identified by a unionId passed in the Intent.
 * The user first requests a verification code, which starts a 60-second countdown and disables the
 * request button. The user then submits the number, the code and the unionId. On success the
 * returned user is stored, the push alias is set to the user id, and the screen closes. Text
 * watchers keep the clear icons and the submit button's background in step with whether both
 * fields hold text.
 */
package com.zm.importmall.module.user;

import okhttp3.FormBody;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.community.VerifyApi;
import com.zm.importmall.auxiliary.widget.listener.DebouncedClickListener;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.user.entity.UserEntity;
import com.zm.importmall.module.user.session.UserStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBindMobile extends BaseActivity {
    private EditText mobileEt;
    private EditText codeEt;
    private TextView mobileClearTv;
    private TextView codeClearTv;
    private TextView getCodeTv;
    private TextView okTv;
    /**
     * Overwritten during setup with the Intent extra, which is null when the extra is absent.
     */
    private String unionId = "";
    /**
     * Built once during setup and started again after each successful send; it drives the request
     * button's label.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        initViews();
    }

    /**
     * Reads the unionId extra, binds the views, attaches the shared click listener and both
     * watchers, and builds the countdown; it must run after setContentView so findViewById can
     * resolve the views.
     */
    private void initViews() {
        unionId = getIntent().getStringExtra("unionId");
        mobileEt = findViewById(R.id.bind_mobile_back_mobile_et);
        codeEt = findViewById(R.id.bind_mobile_back_code_et);
        mobileClearTv = findViewById(R.id.bind_mobile_back_mobile_tv);
        codeClearTv = findViewById(R.id.bind_mobile_back_code_tv);
        mobileClearTv.setOnClickListener(clickListener);
        codeClearTv.setOnClickListener(clickListener);
        findViewById(R.id.bind_mobile_back_ll).setOnClickListener(clickListener);
        getCodeTv = findViewById(R.id.bind_mobile_back_get_code_tv);
        getCodeTv.setOnClickListener(clickListener);
        okTv = findViewById(R.id.bind_mobile_back_ok_tv);
        okTv.setOnClickListener(clickListener);
        mobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher checks the other field's current text, so the submit background
                // turns red only while both fields are non-empty; the length rules enforced on tap
                // are not checked here.
                mobileClearTv.setVisibility((s.length() > 0) ? View.VISIBLE : View.INVISIBLE);
                okTv.setBackgroundResource((codeEt.getText().length() > 0 && s.length() > 0) ? R.drawable.shape_bg_red3 : R.drawable.shape_bg_grey2);
            }
        });
        codeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                codeClearTv.setVisibility((s.length() > 0) ? View.VISIBLE : View.INVISIBLE);
                okTv.setBackgroundResource((mobileEt.getText().length() > 0 && s.length() > 0) ? R.drawable.shape_bg_red3 : R.drawable.shape_bg_grey2);
            }
        });
        // Runs 60000 ms in total with a 1000 ms interval, so the label counts down in whole
        // seconds until onFinish restores the original text.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeTv.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                // Re-enables the button that a successful send disabled.
                getCodeTv.setClickable(true);
                getCodeTv.setText("获取验证码");
            }
        };
    }

    private void sendVerifyCode(String phoneNub) {
        VerifyApi.sendVerifyCode(phoneNub, "firstBind", new VerifyApi.VerifyCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showToast("验证码发送成功");
                // The countdown starts only after a successful send; on failure the button stays
                // clickable so the user can retry at once.
                countDownTimer.start();
                getCodeTv.setClickable(false);
            }

            @Override
            public void onFailure(String errorInfo) {
                ToastUtils.showToast("获取验证码失败");
            }
        });
    }

    private void submitBind() {
        // Collects the entered code, the number and the unionId into the body passed to post.
        FormBody requestBody = new FormBody.Builder()
                .add("verifyCode", codeEt.getText().toString())
                .add("mobileNum", mobileEt.getText().toString())
                .add("unionId", unionId)
                .build();
        HttpClient.getInstance().post(ApiUrls.BIND_MOBILE_URL, requestBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // The user fields sit under the data key; getJSONObject throws when that key
                    // is missing, which lands in the catch and leaves the screen open.
                    JSONObject userObj = (new JSONObject(data)).getJSONObject("data");
                    if (userObj != null) {
                        UserEntity user = new UserEntity();
                        user.autograph = optString(userObj, "autograph");
                        user.isBindXuexiao = optBoolean(userObj, "isBindXuexiao");
                        user.mobileNum = optString(userObj, "mobileNum");
                        user.avatarPic = optString(userObj, "avatarPic");
                        // Here openId is read from the openId key, whereas the login screen fills
                        // the same field from appOpenId.
                        user.openId = optString(userObj, "openId");
                        user.studentNumber = optString(userObj, "studentNumber");
                        user.sex = optInt(userObj, "sex");
                        user.schoolDept = optString(userObj, "schoolDept");
                        user.userName = optString(userObj, "userName");
                        user.unionId = optString(userObj, "unionId");
                        user.userId = optInt(userObj, "userId");
                        // The user is stored before the alias is set and the screen finishes, so
                        // the saved session already exists when this screen closes.
                        UserStorage.saveUser(ActivityBindMobile.this, user);
                        JPushInterface.setAlias(ActivityBindMobile.this, user.userId + "", null);
                        finish();
                    }
                } catch (JSONException e) {
                    // A parse failure is logged and shown; the user stays on this screen.
                    e.printStackTrace();
                    ToastUtils.showToast("绑定失败");
                }
            }

            @Override
            public void onError(String errorCode, String msg) {
                ToastUtils.showToast(msg);
            }
        });
    }

    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onViewClicked(View v) {
            if (v.getId() == R.id.bind_mobile_back_ll) {
                finish();
            } else if (v.getId() == R.id.bind_mobile_back_mobile_tv) {
                mobileEt.setText("");
            } else if (v.getId() == R.id.bind_mobile_back_code_tv) {
                codeEt.setText("");
            } else if (v.getId() == R.id.bind_mobile_back_get_code_tv) {
                // A code is requested only for an 11-character number; any other length is ignored
                // without feedback.
                if (mobileEt.getText().length() == 11) {
                    sendVerifyCode(mobileEt.getText().toString());
                }
            } else if (v.getId() == R.id.bind_mobile_back_ok_tv) {
                // Submission needs an 11-character number and a 4-character code; otherwise the
                // tap does nothing.
                if (mobileEt.getText().length() == 11 && codeEt.getText().length() == 4) {
                    submitBind();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }
}
