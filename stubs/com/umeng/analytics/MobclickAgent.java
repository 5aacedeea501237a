// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), a service that can't be
// had here: keeps the settings it is given and counts page resumes and pauses in memory; nothing is
// reported anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    private static EScenarioType scenarioType = EScenarioType.E_UM_NORMAL;
    private static boolean catchUncaughtExceptions;
    private static int resumedPages;

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }

    public static void setCatchUncaughtExceptions(boolean enable) {
        catchUncaughtExceptions = enable;
    }

    public static void onResume(Context context) {
        resumedPages++;
    }

    public static void onPause(Context context) {
        resumedPages--;
    }
}
