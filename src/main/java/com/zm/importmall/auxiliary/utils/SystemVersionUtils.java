/*
 * Returns the user-visible Android release string of the running device.
 */
package com.zm.importmall.auxiliary.utils;

import android.os.Build;

public class SystemVersionUtils {

    public static String getReleaseVersion(){
        return Build.VERSION.RELEASE;
    }
}
