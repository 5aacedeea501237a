/*
 * Shows a settings screen with three rows: an about page, personal info and sign-out. One shared
 * click listener routes taps by view id. Every row except the about page first requires a
 * signed-in user; otherwise it opens ActivityLogin instead. Sign-out asks for confirmation in an
 * OrderDeleteDiaolog. logout then posts to ApiUrls.LOGOUT_URL and, only on success,
 * clears the stored user and authorization, removes the JPush alias and closes the screen.
 */
package com.zm.importmall.module.user;

import okhttp3.FormBody;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.widget.listener.DebouncedClickListener;
import com.zm.importmall.auxiliary.widget.dialog.OrderDeleteDiaolog;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.entrance.ApplicationEntrance;
import com.zm.importmall.module.home.api.HomeRouter;
import com.zm.importmall.module.user.entity.UserEntity;
import com.zm.importmall.module.user.session.UserStorage;

public class MySettingActivity extends BaseActivity {

    private View aboutView;
    private View accountView;
    private View exitView;

    /**
     * Shared by all three rows, so only the view id decides which action runs.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onViewClicked(View view) {
            // This check runs before the switch. For example, tapping sign-out while logged out
            // opens the login screen, and the confirmation dialog never appears.
            if (view.getId() != R.id.ll_setting_my && !UserStorage.isLoggedIn()) {
                Intent intent = new Intent(ApplicationEntrance.getContext(), ActivityLogin.class);
                startActivity(intent);
                return;
            }
            switch (view.getId()) {
                case R.id.ll_setting_my: {// 关于商城
                    // The about page is the only path that works without a signed-in user.
                    HomeRouter.openPage(MySettingActivity.this, "wxAuthorize-master/assist/set/about.html");
                }
                break;
                case R.id.ll_setting_account: {// 个人信息
                    Intent intent = new Intent(MySettingActivity.this.getApplicationContext(), MyUserInfoActivity.class);
                    startActivity(intent);
                }
                break;
                case R.id.tv_setting_exit: {// 退出登录
                    OrderDeleteDiaolog dialog = new OrderDeleteDiaolog(MySettingActivity.this);
                    dialog.showWithType(2, null);
                    dialog.setConfirmListener(new OrderDeleteDiaolog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The logout request starts only after the user confirms in the
                            // dialog.
                            logout();
                        }
                    });
                }
                break;
                default: {

                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);

        aboutView = findViewById(R.id.ll_setting_my);
        accountView = findViewById(R.id.ll_setting_account);
        exitView = findViewById(R.id.tv_setting_exit);

        aboutView.setOnClickListener(clickListener);
        accountView.setOnClickListener(clickListener);
        exitView.setOnClickListener(clickListener);

    }

    private void logout() {
        HttpClient.getInstance().post(ApiUrls.LOGOUT_URL, new FormBody.Builder().build(), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                // The local session is cleared only after the server accepts the logout: an empty
                // UserEntity replaces the stored user, and the authorization becomes an empty
                // string.
                UserStorage.saveUser(new UserEntity());
                UserStorage.saveAuthorization(MySettingActivity.this, "");
                // Removes this device's JPush alias; 0 is the sequence number passed to JPush.
                JPushInterface.deleteAlias(MySettingActivity.this.getApplicationContext(), 0);
                ToastUtils.showToast("退出登录成功");
                finish();
            }
            @Override
            public void onError(String errorCode, String errorMsg) {
                // On failure the user stays signed in locally and stays on this screen; only the
                // server's message is shown.
                ToastUtils.showToast(errorMsg);
            }
        });
    }
}
