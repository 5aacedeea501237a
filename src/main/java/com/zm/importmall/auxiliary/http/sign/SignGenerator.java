/*
 * Computes an HMAC-SHA256 signature over the request url followed by its form fields in ascending
 * key order, then Base64-encodes and URL-encodes it. sign covers the url and fields alone, while
 * signWithAuthorization also mixes in the stored authorization value from UserStorage.
 */
package com.zm.importmall.auxiliary.http.sign;

import android.util.Base64;

import okhttp3.FormBody;

import com.zm.importmall.module.user.session.UserStorage;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds request signatures from the url and the sorted form parameters.
 */
public class SignGenerator {
    public static String sign(String url, FormBody body){
        // TreeMap sorts keys, so the same fields yield the same string whatever their form order,
        // and a repeated field name keeps only its last value. For url u with fields b=2 and a=1
        // the signed text is ua["1"]b["2"]appsecret.
        Map<String, String> params = new TreeMap<String, String>();
        if(body != null){
            for (int i=0; i<body.size(); i++) {
                params.put(body.name(i), body.value(i));
            }
        }
        String sign;

        if (params != null && params.size() > 0) {
            String keyValue = "";
            for (String key : params.keySet()) {
                keyValue += (key + "[\"" + params.get(key) + "\"]");
            }
            sign = hmacSha256(url + keyValue + "appsecret");
        } else {
            sign = hmacSha256(url + "appsecret");
        }

        return sign;
    }

    public static String signWithAuthorization(String url, FormBody body){
        Map<String, String> params = new TreeMap<String, String>();
        // The authorization entry is sorted among the form keys and written as the key directly
        // followed by its value, without the brackets and quotes used for other fields; a form
        // field named authorization replaces it.
        params.put("authorization", UserStorage.getAuthorization());
        if(body != null){
            for (int i=0; i<body.size(); i++) {
                params.put(body.name(i), body.value(i));
            }
        }
        String sign;

        if (params != null && params.size() > 0) {
            String keyValue = "";
            for (String key : params.keySet()) {
                if(key.equals("authorization")){
                    keyValue += (key + params.get(key));
                }else keyValue += (key + "[\"" + params.get(key) + "\"]");
            }
            sign = hmacSha256(url + keyValue + "appsecret");
        } else {
            sign = hmacSha256(url + "appsecret");
        }

        return sign;
    }

    private static String hmacSha256(final String origin) {
        // falls back to the unsigned input if signing fails
        String signature = origin;
        try {
            // get an hmac_sha256 key from the raw secret bytes
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec signingKey = new SecretKeySpec("appsecret".getBytes("UTF-8"), sha256_HMAC.getAlgorithm());
            // initialize the Mac instance with the signing key
            sha256_HMAC.init(signingKey);
            // compute the hmac on input data bytes
            byte[] raw = sha256_HMAC.doFinal(origin.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 text on one line, and the URL encoding below turns any +, /
            // or = into percent escapes.
            String baseStr = Base64.encodeToString(raw, Base64.NO_WRAP);

            signature = URLEncoder.encode(baseStr, "UTF-8");
        } catch (Exception ignored) {
        }

        return signature;
    }
}
