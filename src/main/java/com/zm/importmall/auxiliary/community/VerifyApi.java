/*
 * Wraps three verification-code requests as form posts through HttpClient: sending a code,
 * checking a code, and binding a new mobile number. Each reports only success or an error message
 * to a VerifyCallback that may be null. The response bodies are not read.
 */
package com.zm.importmall.auxiliary.community;

import okhttp3.FormBody;

import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.http.HttpClient;

public class VerifyApi {

    public interface VerifyCallback {
        void onSuccess();

        void onFailure(String erroString);
    }

    public static void sendVerifyCode(String mobile, String isLogin,
                                      final VerifyCallback callback) {
        // isLogin is sent unchanged as the type field; appending "" turns a null argument into the
        // text "null".
        FormBody params = new FormBody.Builder()
                .add("mobileNum", mobile)
                .add("type", isLogin + "")
                .build();

        HttpClient.getInstance().post(ApiUrls.SEND_VERIFY_CODE_URL, params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String resultString) {
                // Success carries no data; the response body is ignored.
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (callback != null)
                    callback.onFailure(errorMessage);
            }
        });
    }

    /**
     * Sends only the code; no mobile number is part of this request.
     */
    public static void checkVerifyCode(String code, final VerifyCallback callback) {

        FormBody params = new FormBody.Builder()
                .add("verifyCode", code)
                .build();

        HttpClient.getInstance().post(ApiUrls.CHECK_OLD_VERIFY_CODE_URL, params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String resultString) {
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (callback != null)
                    callback.onFailure(errorMessage);
            }
        });
    }

    public static void bindMobile(String code, String mobile
            , final VerifyCallback callback) {
        // Sends the code together with the new number in one request.
        FormBody params = new FormBody.Builder()
                .add("verifyCode", code)
                .add("mobileNum", mobile)
                .build();

        HttpClient.getInstance().post(ApiUrls.RESET_MOBILE_URL, params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String resultString) {
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // The error code is dropped; only the message reaches the caller.
                if (callback != null)
                    callback.onFailure(errorMessage);
            }
        });
    }
}
