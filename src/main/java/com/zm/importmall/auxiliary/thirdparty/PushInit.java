/*
 * Starts JPush with debug logging off. Its default notification builder uses only the vibrate
 * default, so arrival sound comes from JGPushReceiver's ringtone instead of the notification.
 */
package com.zm.importmall.auxiliary.thirdparty;

import android.app.Notification;
import android.content.Context;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

/**
 * Description:
 * 推送注册类
 */
public class PushInit {
    public static void init(Context application) {
        // 关闭日志
        JPushInterface.setDebugMode(false);
        // 初始化 JPush
        JPushInterface.init(application);
        // 默认通知使用振动提醒
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(application);
        builder.notificationDefaults = Notification.DEFAULT_VIBRATE;
        JPushInterface.setDefaultPushNotificationBuilder(builder);

    }
}
