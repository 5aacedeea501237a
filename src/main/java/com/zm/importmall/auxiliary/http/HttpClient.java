/*
 * Sends form or raw POST requests through one shared OkHttp client and hands each outcome to a
 * ResultCallback through mainHandler. Form posts carry a sign header from SignGenerator and, when
 * UserStorage holds one, the authorization token; any authorization header on a response replaces
 * the stored token. HTTP-successful bodies go to handleResult, which splits on the JSON success
 * flag and clears the session on NO_LOGIN. Transport failures and non-2xx statuses show a
 * network-error toast and report code 1111.
 */
package com.zm.importmall.auxiliary.http;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zm.importmall.auxiliary.http.sign.SignGenerator;
import com.zm.importmall.auxiliary.utils.LogUtils;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.entrance.ApplicationEntrance;
import com.zm.importmall.module.user.entity.UserEntity;
import com.zm.importmall.module.user.session.UserStorage;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    private OkHttpClient client;
    /**
     * new Handler() binds to the Looper of whichever thread first calls getInstance, and every
     * callback goes through it. That first call therefore has to happen on the main thread for
     * callbacks to reach the UI, and a thread without a Looper makes the constructor throw.
     */
    private static Handler mainHandler;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built client to
     * other threads.
     */
    private static volatile HttpClient instance;

    private HttpClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .build();

        mainHandler = new Handler();
    }

    /**
     * Cancels this class's own requests tagged with the activity; a cancelled request calls back
     * nothing.
     */
    public static void cancelRequests(Activity activity) {
        // Both waiting and in-flight calls are scanned because a request may be in either. Only
        // requests sent by the five-argument post with this same activity carry a matching tag.
        for (Call call : getInstance().client.dispatcher().queuedCalls()) {
            if (activity.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getInstance().client.dispatcher().runningCalls()) {
            if (activity.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public void post(String url, FormBody formBody, ResultCallback callback) {
        // Untagged and quiet: cancelRequests cannot reach this request, and nothing is logged.
        post(url, formBody, null, callback, false);
    }

    public void post(String url, FormBody formBody, ResultCallback callback, boolean showLog) {
        post(url, formBody, null, callback, showLog);
    }

    /**
     * Returns silently, with no callback, when the network is down. Callers then receive neither
     * onSuccess nor onError.
     */
    public void post(final String url, FormBody formBody, Activity activity, final ResultCallback callback, final boolean showLog) {

        final Request request;
        if (!ToastUtils.isNetworkAvailable()) {
            ToastUtils.showToast(ToastUtils.networkErrorMessage);
            return;
        }
        try {
            if (null == activity) {
                Request.Builder builder = new Request.Builder();
                // With a stored token the request carries that token and is signed with it
                // included; without one it carries only a plain sign.
                if (!TextUtils.isEmpty(UserStorage.getAuthorization())) {
                    builder.addHeader("authorization", UserStorage.getAuthorization());
                    builder.addHeader("sign", SignGenerator.signWithAuthorization(url, formBody));
                } else {
                    builder.addHeader("sign", SignGenerator.sign(url, formBody));
                }
                request = builder
                        .url(url)
                        .post(formBody)
                        .build();

            } else {
                Request.Builder builder = new Request.Builder();
                if (!TextUtils.isEmpty(UserStorage.getAuthorization())) {
                    builder.addHeader("authorization", UserStorage.getAuthorization());
                    builder.addHeader("sign", SignGenerator.signWithAuthorization(url, formBody));
                } else {
                    builder.addHeader("sign", SignGenerator.sign(url, formBody));
                }
                // The request is tagged with the activity, so cancelRequests can find it
                request = builder
                        .url(url)
                        .post(formBody)
                        .tag(activity)
                        .build();
            }
        } catch (Exception e) {
            // Any failure while signing or building the request ends here with a toast and no
            // callback.
            ToastUtils.showToast("请求错误");
            return;
        }

        // OkHttp runs these callbacks on its worker threads, which is why each outcome is posted
        // to mainHandler before it touches the UI or the caller.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call arrives here as a failure, and returning keeps it silent.
                if (call.isCanceled()) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (showLog) {
                            Log.e("777", "这里是请求都没成功直接失败了  " + url );
                        }
                        ToastUtils.showToast(ToastUtils.networkErrorMessage);
                        if (callback!=null){
                            // 1111 is the fixed code this class uses for transport and HTTP-status
                            // failures; failures the server reports carry the errorCode from the
                            // JSON body.
                            callback.onError("1111",ToastUtils.networkErrorMessage);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The token is saved before the status is checked, so even an error response can
                // replace the authorization that the next request uses.
                if (response.headers().get("authorization") != null) {
                    UserStorage.saveAuthorization(ApplicationEntrance.getContext(), response.headers().get("authorization"));
                }

                // Reading the whole body here keeps network I/O off the main thread and consumes
                // the one-shot body before its text is handed on.
                final String result = response.body().string();
                if (response != null && response.isSuccessful()) {
                    handleResult(result, callback, url, showLog);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (showLog) {
                                Log.e("777", url + "  这里是请求成功但是返回结果是空的  " +response.isSuccessful()+"   "+  result );
                            }
                            ToastUtils.showToast(ToastUtils.networkErrorMessage);
                            if (callback!=null){
                                callback.onError("1111",ToastUtils.networkErrorMessage);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends a caller-built body with the stored token if there is one, but with no sign header and
     * no activity tag, so cancelRequests never matches it. Its failure handler also reports
     * cancelled calls as errors.
     */
    public void postBody(final String url, RequestBody requestBody, final ResultCallback callback, final boolean showLog) {
        if (!ToastUtils.isNetworkAvailable()) {
            ToastUtils.showToast(ToastUtils.networkErrorMessage);
            return;
        }
        Request.Builder builder = new Request.Builder();
        if (!TextUtils.isEmpty(UserStorage.getAuthorization())) {
            builder.addHeader("authorization", UserStorage.getAuthorization());
        }
        Request request = builder.url(url).post(requestBody).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (showLog) {
                            Log.e("777", "这里是请求都没成功直接失败了  " + url);
                        }
                        ToastUtils.showToast(ToastUtils.networkErrorMessage);
                        if (callback!=null) {
                            callback.onError("1111",ToastUtils.networkErrorMessage);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.headers().get("authorization") != null) {
                    UserStorage.saveAuthorization(ApplicationEntrance.getContext(), response.headers().get("authorization"));
                }
                final String result = response.body().string();

                if (response != null && response.isSuccessful()) {
                    handleResult(result, callback, url ,showLog);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (showLog) {
                                Log.e("777", url + "  这里是请求成功但是返回结果是空的  " +response.isSuccessful()+"   "+  result );
                            }
                            ToastUtils.showToast(ToastUtils.networkErrorMessage);
                            if (callback!=null) {
                                callback.onError("1111",ToastUtils.networkErrorMessage);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * With a null callback nothing is parsed, so a NO_LOGIN reply then clears no session. A
     * missing or non-boolean success field, or a missing errorCode or errorInfo, throws
     * JSONException, which is only printed, so the caller receives nothing.
     */
    private void handleResult(final String json, final ResultCallback callback, final String tag, final boolean showLog) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {

                    try {
                        JSONObject job=new JSONObject(json);

                        if (job.getBoolean("success")){
                            if(showLog){
                                LogUtils.debug(tag+"请求结果    "+json);
                            }
                            callback.onSuccess(json);
                        }else {
                            if(showLog){
                                LogUtils.error(tag+"请求结果是错的    "+json);
                            }
                            // For {"success":false,"errorCode":"E1","errorInfo":"NO_LOGIN"} the
                            // stored user is reset to an empty UserEntity and the token is
                            // blanked, so later posts are signed without authorization; then
                            // onError("E1", "NO_LOGIN") runs. Clearing first means the callback
                            // already sees the signed-out state.
                            if ("NO_LOGIN".equals(job.getString("errorInfo"))) {
                                UserStorage.saveUser(new UserEntity());
                                UserStorage.saveAuthorization(ApplicationEntrance.getContext(),"");
                            }
                            callback.onError(job.getString("errorCode"), job.getString("errorInfo"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * At most one method runs per request, always through mainHandler; onSuccess receives the full
     * response JSON, not an extracted field.
     */
    public interface ResultCallback {
        void onSuccess(String data);

        void onError(String errorCode, String errorInfo);
    }

}
