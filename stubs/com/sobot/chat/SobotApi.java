// Stand-in for the Sobot customer-chat SDK (com.sobot.chat.SobotApi), a service that can't be had
// here: keeps the app key it is given.
package com.sobot.chat;

import android.content.Context;

public class SobotApi {

    private static String appKey;
    private static String partnerId;

    public static void initSobotSDK(Context context, String appkey, String partnerid) {
        appKey = appkey;
        partnerId = partnerid;
    }
}
