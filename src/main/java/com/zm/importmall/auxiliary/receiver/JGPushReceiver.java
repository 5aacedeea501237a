/*
 * Handles JPush broadcasts. Every broadcast first has its extras scanned by logExtras, which
 * builds a summary string and takes targetUrl from the JSON in the extra field. When a
 * notification arrives, a bundled sound plays through a shared static Ringtone. When a
 * notification is tapped, MainActivity opens in a new task, with targetUrl passed as the "url"
 * extra when one was found. Registration and custom-message broadcasts are received but do
 * nothing. logExtras has to run before the action branch, because the tap branch reads the
 * targetUrl it sets.
 */
package com.zm.importmall.auxiliary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.zm.importmall.R;
import com.zm.importmall.entrance.MainActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 * 极光推送接收器
 */

public class JGPushReceiver extends BroadcastReceiver {

    /**
     * Created once from the first context and reused, so later arrivals can see that a sound is
     * still playing instead of starting a second one.
     */
    private static Ringtone ringtone;
    /**
     * Stays empty until logExtras finds a targetUrl key in the extras JSON. While it is empty, a
     * tap opens MainActivity without a url extra.
     */
    private String targetUrl = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        logExtras(bundle);

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // 注册不处理
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // 自定义消息不处理
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // 通知到达
            playNotificationSound(context);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // 通知被点击
            if (!TextUtils.isEmpty(targetUrl)) {
                Intent mainIntent = new Intent(context, MainActivity.class);
                // A receiver has no activity task of its own, so starting an activity from its
                // context needs FLAG_ACTIVITY_NEW_TASK.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.putExtra("url", targetUrl);
                context.startActivity(mainIntent);
            } else {
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent);
            }
        }
    }


    // 汇总 intent extra 数据，并取出附加字段中的 targetUrl
    private void logExtras(Bundle bundle) {

        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {

                // An empty extras string is skipped before parsing. Extras "{}" pass this check
                // and parse with no keys, then getString throws and targetUrl stays as it was.
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    // For extras {"targetUrl":"x","id":"7"}, one summary line is appended per key,
                    // then targetUrl becomes "x".
                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                    // getString throws JSONException when the key is absent, so a payload without
                    // targetUrl leaves the field unchanged rather than clearing it.
                    targetUrl = json.getString("targetUrl");
                } catch (JSONException e) {
                    // 附加字段不是合法 JSON 或缺少 targetUrl 时忽略
                }

            } else {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getString(key));
            }
        }
    }

    public static void playNotificationSound(Context context) {
        // Builds an android.resource URI that points at the raw sound by its resource id inside
        // this app's package.
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.shoppe_voice);
        if (ringtone == null) {
            ringtone = RingtoneManager.getRingtone(context, uri);
        }
        // Skipping play while the sound is still going keeps back-to-back notifications from
        // restarting or overlapping it.
        if (!ringtone.isPlaying()) {
            ringtone.play();
        }
    }
}
