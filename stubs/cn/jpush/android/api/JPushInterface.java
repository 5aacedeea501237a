// Stand-in for JPush (cn.jpush.android.api.JPushInterface), a push service that can't be had here.
// No push ever arrives; it keeps the settings and the alias it is given. The broadcast action and
// extra names are those a JPush receiver compares with.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean debugMode;
    private static Context context;
    private static BasicPushNotificationBuilder notificationBuilder;
    private static String alias;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    public static void setAlias(Context ctx, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        if (callback != null) {
            callback.gotResult(0, newAlias, null);
        }
    }

    public static void deleteAlias(Context ctx, int sequence) {
        alias = null;
    }
}
