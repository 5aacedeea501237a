// Stand-in for the Sobot customer-chat SDK's HTTP helper (com.sobot.chat.core.http.OkHttpUtils), a
// service that can't be had here. The chat sends no requests, so there is nothing to cancel.
package com.sobot.chat.core.http;

public class OkHttpUtils {

    private static final OkHttpUtils instance = new OkHttpUtils();

    public static OkHttpUtils getInstance() {
        return instance;
    }

    /** cancels the chat requests tagged with tag; the stand-in has none */
    public void cancelTag(Object tag) {
    }
}
