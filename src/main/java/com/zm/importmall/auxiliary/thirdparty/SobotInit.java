/*
 * Starts the Sobot customer-service SDK with the app key from the ZC_KEY string resource and an
 * empty third argument.
 */
package com.zm.importmall.auxiliary.thirdparty;

import android.content.Context;

import com.sobot.chat.SobotApi;
import com.zm.importmall.R;

/**
 * Description:
 * 第三方引入,在线客服
 */
public class SobotInit {
    public static void init(Context context) {
        SobotApi.initSobotSDK(context,  context.getString(R.string.ZC_KEY)+"", "");
    }
}
