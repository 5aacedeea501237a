/*
 * Application subclass that stores itself in a static field when created, then sets up the toast
 * helper, the HTTP client and the third-party helpers in that order.
 */
package com.zm.importmall.entrance;

import android.app.Application;
import android.content.Context;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.thirdparty.PageTracker;
import com.zm.importmall.auxiliary.thirdparty.PushInit;
import com.zm.importmall.auxiliary.thirdparty.SobotInit;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;

/**
 * 应用入口，保存全局的 Application 并完成各项初始化。
 */
public class ApplicationEntrance extends Application {

    /**
     * Set in onCreate, so all three getters return null before then and the same object
     * afterwards.
     */
    private static ApplicationEntrance instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ToastUtils.init(this, R.layout.toast_layout, R.id.toast_text);
        // 在主线程创建，请求结果才会回到主线程
        HttpClient.getInstance();
        PageTracker.init(this);
        PushInit.init(this);
        SobotInit.init(this);
    }

    public static ApplicationEntrance getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }
}
