// Stand-in for JPush (cn.jpush.android.api.BasicPushNotificationBuilder), a push service that can't be
// had here: the default look of push notifications.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

    /** Notification.DEFAULT_* flags (sound, vibrate, lights) */
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
