/*
 * Reads and writes values in one private SharedPreferences file named "jinshi". The first call
 * opens the file with whatever context it is given and caches it in a static field; later calls
 * reuse it and ignore their own context.
 */
package com.zm.importmall.auxiliary.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    private static SharedPreferences prefs;
    private static String prefsFileName = "jinshi";

    public static void putBoolean(Context context, String key, boolean value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        }
        // commit writes to disk synchronously on the calling thread, and its success flag is
        // discarded.
        prefs.edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue){
        if(prefs == null){
            prefs = context.getSharedPreferences(prefsFileName , Context.MODE_PRIVATE);
        }
        return prefs.getBoolean(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue){
        if(prefs == null){
            prefs = context.getSharedPreferences(prefsFileName , Context.MODE_PRIVATE);
        }
        // Returns the default when the key is absent; a value stored under another type throws
        // ClassCastException.
        return prefs.getString(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue){
        if(prefs == null){
            prefs = context.getSharedPreferences(prefsFileName , Context.MODE_PRIVATE);
        }
        return prefs.getInt(key, defaultValue);
    }

}
