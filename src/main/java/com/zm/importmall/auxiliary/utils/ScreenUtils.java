/*
 * Static helpers that read a context's display metrics to give the screen width and convert
 * between px, dp and sp, plus a versionCode lookup; several methods are aliases of one
 * implementation.
 */
package com.zm.importmall.auxiliary.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 屏幕尺寸与单位换算。
 */
public class ScreenUtils {

    /** 屏幕宽度(px) */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }

    /** 把屏幕宽度(px)换成 tab 所用的 dp */
    public static int getTabWidth(Context context, int displayWidth) {
        return px2dp(context, displayWidth);
    }

    public static int px2dp(Context context, float px) {
        // Adding 0.5 before the cast rounds to nearest for positive values: 1081 px at density 3
        // is 360.33 + 0.5, giving 360.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        return px2dp(context, px);
    }

    public static int dp2px(Context context, float dp) {
        // Example: 1.5 dp at density 3 is 4.5 + 0.5 = 5 px; the cast truncates negative results
        // toward zero.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        // Uses scaledDensity, so the result also follows the user's font size setting.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** 当前版本号 versionCode，取不到时为 "0" */
    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
