package com.zm.importmall.auxiliary.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zm.importmall.TestSupport;
import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.module.user.session.UserStorage;

import okhttp3.FormBody;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * HttpClient against the stand-in server: which callback an answer reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /** [0] the body given to onSuccess, [1] the code given to onError */
    private final String[] result = new String[2];

    @Before
    public void setUp() {
        TestSupport.server();
    }

    private void post(String url, FormBody body) {
        HttpClient.getInstance().post(url, body, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                result[0] = data;
            }

            @Override
            public void onError(String errorCode, String errorInfo) {
                result[1] = errorCode;
            }
        });
        TestSupport.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return result[0] != null || result[1] != null;
            }
        });
    }

    @Test
    public void successReachesOnSuccess() throws Exception {
        post(ApiUrls.AREA_QUERY_URL, new FormBody.Builder().add("areaPid", "").build());
        assertNull(result[1]);
        assertEquals("北京市", new JSONObject(result[0]).getJSONArray("data").getJSONObject(0).getString("areaName"));
    }

    @Test
    public void errorEnvelopeReachesOnErrorWithItsCode() {
        TestSupport.login();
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
        assertFalse(UserStorage.isLoggedIn());
        assertEquals(-1, UserStorage.loadUser().userId);
        assertTrue(UserStorage.getAuthorization().isEmpty());
    }
}
