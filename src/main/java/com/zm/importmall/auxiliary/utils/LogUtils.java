/*
 * Writes debug and error messages to logcat under one public, changeable tag.
 */
package com.zm.importmall.auxiliary.utils;

import android.util.Log;

public class LogUtils {

    public static String TAG = "mLog";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
