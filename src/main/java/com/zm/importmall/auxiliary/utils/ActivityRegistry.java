/*
 * Keeps a static map from a class to an Activity, so other code can fetch a screen by class and
 * check whether it is still alive. An entry stays in the map, holding its activity, until
 * unregister removes it.
 */
package com.zm.importmall.auxiliary.utils;

import android.app.Activity;
import android.os.Build;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ActivityRegistry {

    public static HashMap<Class<?>, Activity> activities = new LinkedHashMap<>();

    public static void register(Activity activity, Class<?> cls) {
        activities.put(cls, activity);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity>boolean isActive(Class<T> cls) {
        Activity activity = getActivity(cls);
        if (activity != null) {
            // isDestroyed exists only from API 17, so older devices check isFinishing alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return false;
                } else {
                    return true;
                }
            } else {
                if (activity.isFinishing()) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    //带泛型的方法
    public static <T extends Activity> T getActivity(Class<T> cls) {
        return (T) activities.get(cls);
    }

    public static void unregister(Activity activity) {
        // Removes the entry keyed by the activity's runtime class, and only when that activity is
        // one of the stored values.
        if (activities.containsValue(activity)) {
            activities.remove(activity.getClass());
        }
    }

}
