// Stand-in for the Umeng analytics SDK (com.umeng.commonsdk.UMConfigure), a service that can't be had
// here: keeps the settings it is given; nothing is reported anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static Context context;
    private static int deviceType;

    public static void init(Context context, int deviceType, String pushSecret) {
        UMConfigure.context = context.getApplicationContext();
        UMConfigure.deviceType = deviceType;
    }
}
