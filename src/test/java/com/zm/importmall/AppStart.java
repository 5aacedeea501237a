/*
 * Starts the app from its launcher intent under Robolectric and prints what it reaches: the
 * server's base URL, the launcher class, the first screen that stays open, the selected home tab
 * and every visible text. It asserts nothing; it only reports. launch builds any activity named by
 * an explicit intent through full setup, and printTexts walks a view tree depth-first.
 */
package com.zm.importmall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zm.importmall.auxiliary.widget.tablayout.CommonTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (mvn -B -q test -Dtest=AppStart): the stand-in server, the launcher activity, the screen it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Calling server() here starts the server before any screen loads ApiUrls.
        System.out.println("server: " + TestSupport.server().baseUrl());
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = launch(intent);
        System.out.println("launcher: " + activity.getClass().getName());
        // follow the activities each screen starts until one stays
        Intent next;
        // The loop stops when a screen started nothing or did not finish itself. For example, a
        // launcher that starts another activity and finishes is replaced by that activity.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && activity.isFinishing()) {
            activity = launch(next);
        }
        // let the server's answers arrive
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("screen: " + activity.getClass().getName());
        CommonTabLayout tabs = (CommonTabLayout) activity.findViewById(R.id.home_common_tab_layout);
        // Only the home screen has this tab layout, so other screens print no tab line.
        if (tabs != null) {
            TextView tab = (TextView) tabs.getChildAt(tabs.getCurrentTab());
            System.out.println("tab: " + tabs.getCurrentTab() + " " + tab.getText());
        }
        System.out.println("texts:");
        printTexts(activity.getWindow().getDecorView());
        // a screen the start opened on top of it (the home tab asks a logged-out user to log in)
        if (next != null) {
            Activity top = launch(next);
            System.out.println("on top: " + top.getClass().getName());
            printTexts(top.getWindow().getDecorView());
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        // The class comes from the intent's component, so only explicit intents can be launched
        // this way.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and makes the activity visible, so its views exist and
        // can be read.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void printTexts(View view) {
        // isShown also checks ancestors, so whole hidden subtrees such as unselected pages are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
