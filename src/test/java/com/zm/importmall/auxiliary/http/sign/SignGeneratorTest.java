/*
 * Sends raw OkHttp requests to the school query endpoint, bypassing HttpClient, with a sign header
 * made by SignGenerator, and checks the server's verdict. A plain sign passes without a token.
 * With a token, only signWithAuthorization passes, and the plain sign is answered with SIGN_ERROR.
 * A sign computed over other field values than the ones sent is refused.
 */
package com.zm.importmall.auxiliary.http.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zm.importmall.TestSupport;
import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.module.user.session.UserStorage;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server checks the sign header as the app computes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SignGeneratorTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * A fresh OkHttpClient adds no headers of its own, so only the given sign and optional token
     * reach the server. A null token sends no authorization header.
     */
    private JSONObject send(String token, String sign, FormBody body) throws Exception {
        Request.Builder builder = new Request.Builder().url(ApiUrls.SCHOOL_QUERY_URL).post(body).header("sign", sign);
        if (token != null) {
            builder.header("authorization", token);
        }
        // execute is synchronous, so no looper wait is needed; the reply body is parsed as JSON.
        return new JSONObject(new OkHttpClient().newCall(builder.build()).execute().body().string());
    }

    @Test
    public void signWithoutTokenIsAccepted() throws Exception {
        FormBody body = new FormBody.Builder().add("schoolName", "大学").add("initial", "Z").build();
        // The sign is computed from the same URL and body that are sent.
        JSONObject answer = send(null, SignGenerator.sign(ApiUrls.SCHOOL_QUERY_URL, body), body);
        assertTrue(answer.getBoolean("success"));
        assertEquals("浙江大学", answer.getJSONArray("data").getJSONObject(0).getString("schoolName"));
    }

    @Test
    public void signWithTokenCoversTheToken() throws Exception {
        // Logging in stores a token that the server knows, so a request carrying it gets past the
        // login check.
        TestSupport.login();
        String token = UserStorage.getAuthorization();
        FormBody body = new FormBody.Builder().add("initial", "Z").build();
        assertTrue(send(token, SignGenerator.signWithAuthorization(ApiUrls.SCHOOL_QUERY_URL, body), body).getBoolean("success"));
        // the sign made without the token does not pass with it
        JSONObject answer = send(token, SignGenerator.sign(ApiUrls.SCHOOL_QUERY_URL, body), body);
        assertFalse(answer.getBoolean("success"));
        assertEquals("SIGN_ERROR", answer.getString("errorCode"));
    }

    @Test
    public void signOfOtherFieldsIsRefused() throws Exception {
        FormBody signed = new FormBody.Builder().add("initial", "B").build();
        FormBody sent = new FormBody.Builder().add("initial", "Z").build();
        // The sign covers field values: it was made over initial=B but initial=Z is sent, so the
        // check fails.
        JSONObject answer = send(null, SignGenerator.sign(ApiUrls.SCHOOL_QUERY_URL, signed), sent);
        assertFalse(answer.getBoolean("success"));
        // errorInfo holds the message text, while errorCode holds the code checked in the test
        // above.
        assertEquals("签名错误", answer.getString("errorInfo"));
    }
}
