/*
 * Wraps Umeng analytics. init sets up the SDK with the phone device type, the normal scenario and
 * crash capture. onResume and onPause forward page lifecycle events so the SDK can measure the
 * time between them.
 */
package com.zm.importmall.auxiliary.thirdparty;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * Description:
 * 友盟统计
 */
public class PageTracker {
    public static void init(Context context) {
        // 设备类型为手机，不传推送 secret
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE,
                null);
        // 普通统计场景
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);

        // Uncaught exceptions are also reported to the SDK.
        MobclickAgent.setCatchUncaughtExceptions(true);
    }


    public static void onResume(Context context) {
        MobclickAgent.onResume(context);//统计时长
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }
}
