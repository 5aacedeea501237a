/*
 * WeChat sign-in screen. Tapping login sends an authorization request through the WeChat SDK, and
 * the result arrives later as a LoginEventEntity on the EventBus, whose flag is used as the code.
 * loginByCode posts that code together with device and channel details. When no mobile number is
 * bound, the reply routes to ActivityBindMobile with the unionId; on success it stores the
 * returned user, sets the push alias and closes. The activity registers with EventBus during setup
 * and unregisters in onDestroy.
 */
package com.zm.importmall.module.user;

import okhttp3.FormBody;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.config.AppUtils;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.scheme.helper.UserAgentProvider;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.user.entity.LoginEventEntity;
import com.zm.importmall.module.user.entity.UserEntity;
import com.zm.importmall.module.user.session.UserStorage;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends BaseActivity {
    private IWXAPI wxApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setStatusBarVisibility(View.GONE);
        initViews();
    }

    private void initViews() {
        EventBus.getDefault().register(this);
        // The SDK instance is created and registered with the same id string before the login
        // button can send any request.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        findViewById(R.id.activity_login_close).setOnClickListener(clickListener);
        findViewById(R.id.activity_login_login).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.activity_login_close) {
                finish();
            } else if (view.getId() == R.id.activity_login_login) {
                SendAuth.Req req = new SendAuth.Req();
                // The state string is returned with the authorization response, so it can be used
                // to match that response to this request.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_login";
                wxApi.sendReq(req);
            }
        }
    };

    /**
     * EventBus calls this on the main thread by its method-name convention; the event's flag is
     * forwarded as the authorization code.
     */
    public void onEventMainThread(LoginEventEntity authEntity) {
        loginByCode(authEntity.getFlag());
    }

    private void loginByCode(String code) {
        // deviceId is filled from the channel while imeiId carries the device id, and channelId is
        // the channel's index converted to a string.
        FormBody requestBody = new FormBody.Builder()
                .add("code", code)
                .add("deviceId", AppUtils.getChannel(this))
                .add("imeiId", AppUtils.getDeviceId())
                .add("channelId", "" + AppUtils.getChannelIndex(UserAgentProvider.getChannel(this)))
                .add("sourceId", "1")
                .build();
        HttpClient.getInstance().post(ApiUrls.WECHAT_LOGIN_URL, requestBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject loginObj = new JSONObject(data);
                    // A WeChat account without a bound mobile number has to bind one first
                    if ("NO_BIND_MOBILENUM".equals(loginObj.getString("errorInfo"))) {
                        // The unionId is forwarded so the bind screen can attach a number to this
                        // account; this screen finishes so that going back does not return here.
                        String unionId = loginObj.getJSONObject("data").getString("unionId");
                        Intent intent = new Intent(ActivityLogin.this, ActivityBindMobile.class);
                        intent.putExtra("unionId", unionId);
                        startActivity(intent);
                        finish();
                    } else if ("LOGIN_SUCCESS".equals(loginObj.getString("errorInfo"))) {
                        JSONObject userObj = loginObj.getJSONObject("data");
                        if (userObj != null) {
                            UserEntity user = new UserEntity();
                            user.autograph = optString(userObj, "autograph");
                            user.isBindXuexiao = optBoolean(userObj, "isBindXuexiao");
                            user.mobileNum = optString(userObj, "mobileNum");
                            user.avatarPic = optString(userObj, "avatarPic");
                            // In this response the openId field comes from the appOpenId key.
                            user.openId = optString(userObj, "appOpenId");
                            user.unionId = optString(userObj, "unionId");
                            user.studentNumber = optString(userObj, "studentNumber");
                            user.sex = optInt(userObj, "sex");
                            user.schoolDept = optString(userObj, "schoolDept");
                            user.userName = optString(userObj, "userName");
                            user.userId = optInt(userObj, "userId");
                            UserStorage.saveUser(ActivityLogin.this, user);
                            JPushInterface.setAlias(ActivityLogin.this, user.userId + "", null);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, String msg) {
                // The "" + prefix turns a null message into the text null instead of passing null
                // to the toast.
                ToastUtils.showToast("" + msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in setup; without it the finished activity
        // would stay subscribed to login events.
        EventBus.getDefault().unregister(this);
    }
}
