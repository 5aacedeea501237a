/*
 * Sends requests through HttpClient.post to the shared MallServer and records which callback an
 * answer reaches: the body in result[0] for onSuccess or the code in result[1] for onError. post
 * sends a request tied to no screen and waits for either slot; send can tie a request to an
 * Activity. The tests cover a plain success, an error envelope, a rejected token that clears the
 * stored session, a request from a live screen, and a destroyed screen that must hear nothing.
 * JUnit makes a new instance for each test, so both slots start as null.
 */
package com.zm.importmall.auxiliary.http;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zm.importmall.TestSupport;
import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.scheme.ui.BrowserActivity;
import com.zm.importmall.module.user.session.UserStorage;

import okhttp3.FormBody;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * HttpClient against the stand-in server: which callback an answer reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /** [0] the body given to onSuccess, [1] the code given to onError */
    private final String[] result = new String[2];

    @Before
    public void setUp() {
        // Touching the server first makes ApiUrls, when later loaded, point at it.
        TestSupport.server();
    }

    private void post(String url, FormBody body) {
        send(url, body, null);
        // Returns once either callback has written; waitUntil fails the test after about 10 s.
        TestSupport.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return result[0] != null || result[1] != null;
            }
        });
    }

    /** a request tagged with the screen that sends it */
    private void send(String url, FormBody body, Activity screen) {
        HttpClient.getInstance().post(url, body, screen, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                result[0] = data;
            }

            @Override
            public void onError(String errorCode, String errorInfo) {
                result[1] = errorCode;
            }
        }, false);
    }

    @Test
    public void successReachesOnSuccess() throws Exception {
        post(ApiUrls.AREA_QUERY_URL, new FormBody.Builder().add("areaPid", "").build());
        assertNull(result[1]);
        // onSuccess gets the whole reply body, so the test parses "data" itself.
        assertEquals("北京市", new JSONObject(result[0]).getJSONArray("data").getJSONObject(0).getString("areaName"));
    }

    @Test
    public void errorEnvelopeReachesOnErrorWithItsCode() {
        TestSupport.login();
        // The server rejects this code with an error envelope; onError receives the envelope's
        // errorCode text, and onSuccess is not called.
        post(ApiUrls.CHECK_OLD_VERIFY_CODE_URL, new FormBody.Builder().add("verifyCode", "0000x").build());
        assertNull(result[0]);
        assertEquals("CODE_ERROR", result[1]);
    }

    @Test
    public void noLoginClearsStoredUserAndToken() {
        TestSupport.login();
        // the server no longer knows the token
        TestSupport.server().logout(UserStorage.getAuthorization());
        post(ApiUrls.ADDRESS_QUERY_URL, new FormBody.Builder().build());
        assertEquals("NO_LOGIN", result[1]);
        // A NO_LOGIN answer makes HttpClient drop the session: not logged in, loadUser back to its
        // -1 default, and an empty stored token.
        assertFalse(UserStorage.isLoggedIn());
        assertEquals(-1, UserStorage.loadUser().userId);
        assertTrue(UserStorage.getAuthorization().isEmpty());
    }

    @Test
    public void requestOfAScreenGoesOutLoggedIn() {
        TestSupport.login();
        // A bare live Activity serves as the screen the request is tied to.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        send(ApiUrls.ADDRESS_QUERY_URL, new FormBody.Builder().build(), screen);
        TestSupport.waitUntil(() -> result[0] != null || result[1] != null);
        assertNull(result[1]);
        // Unlike NO_LOGIN, a normal answer leaves the stored session in place.
        assertTrue(UserStorage.isLoggedIn());
    }

    @Test
    public void destroyedScreenHearsNothingOfItsRequests() throws InterruptedException {
        // BrowserActivity stands for a real screen that can be destroyed; about:blank keeps it
        // from loading a page.
        ActivityController<BrowserActivity> screen = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", "about:blank")).setup();
        // the server answers nothing while the screen goes away
        synchronized (TestSupport.server()) {
            // Sending and destroying inside the same synchronized block fixes the order, so the
            // screen is gone before the reply can be produced.
            send(ApiUrls.AREA_QUERY_URL, new FormBody.Builder().add("areaPid", "").build(), screen.get());
            screen.pause().stop().destroy();
        }
        // No waitUntil here, because nothing should arrive; a fixed second of idling gives a late
        // callback the chance to appear.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(result[0]);
        assertNull(result[1]);
    }
}
