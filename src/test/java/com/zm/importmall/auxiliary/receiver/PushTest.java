package com.zm.importmall.auxiliary.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zm.importmall.TestSupport;
import com.zm.importmall.auxiliary.scheme.ui.BrowserActivity;
import com.zm.importmall.entrance.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void openedPushStartsMainWithItsUrl() {
        String url = TestSupport.server().baseUrl() + "activity.html";
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"targetUrl\":\"" + url + "\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(url, start.getStringExtra("url"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals(url, browse.getStringExtra("url"));
    }
}
