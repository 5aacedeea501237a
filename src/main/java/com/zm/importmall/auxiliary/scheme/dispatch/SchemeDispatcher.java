/*
 * Routes in-app links by their path after parsing the query into UrlParams. /jump opens
 * BrowserActivity with the url parameter. /native and /native_new start an activity registered in
 * routes, with the other parameters as String extras. /isInstall calls a page callback with 1.
 * need_login=1 or need_jn_login=1 makes the start wait until UserStorage.checkLoginThen reports
 * the user authorized. Only /jump returns true, which tells UrlChecker.launchWithOptions that the
 * link was consumed.
 */
package com.zm.importmall.auxiliary.scheme.dispatch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.scheme.helper.UrlChecker;
import com.zm.importmall.auxiliary.scheme.helper.UrlParams;
import com.zm.importmall.auxiliary.scheme.helper.UrlParser;
import com.zm.importmall.auxiliary.scheme.ui.BrowserActivity;
import com.zm.importmall.module.user.session.UserStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Description:
 * Scheme 分发器
 */

public class SchemeDispatcher {

    /**
     * Filled by SchemeLauncher's static block. Maps a /native name to its activity class and also
     * serves as the allow list that /native_new checks against.
     */
    public static Map<String, Class<?>> routes = new HashMap<>();
    private static SchemeDispatcher instance = new SchemeDispatcher();
    /**
     * Created lazily from the first non-browser context that handles an /isInstall callback, then
     * kept for later calls.
     */
    private static WebView webView;

    public static SchemeDispatcher getInstance() {
        return instance;
    }

    private SchemeDispatcher() {}

    /**
     * @return 是否作为 /jump 跳转处理
     */
    public boolean dispatch(final Context context, final Intent intent) {

        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }

        String url = uri.toString();
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        final String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // Scheme and host are checked after the path, so links with any other scheme or host
        // return false before any routing below.
        if (!UrlChecker.isSchemeUrl(url)) {
            return false;
        }

        UrlParams params = UrlParser.parse(url);
        Set<String> keys = params.keys();
        // Both flags need the literal value "1". When both are set, need_login wins and selects
        // the jin_shi_platform login over jn.
        boolean needLogin = TextUtils.equals("1", params.get("need_login"));
        boolean needJnLogin = TextUtils.equals("1", params.get("need_jn_login"));
        String loginPlatform = "";

        if (needLogin) {
            loginPlatform = "jin_shi_platform";
        } else if (needJnLogin) {
            loginPlatform = "jn";
        }

        boolean handled = false;
        // Example: path /jump with query url=a%3Db&need_login=1 decodes url to "a=b" and opens the
        // browser only after login succeeds.
        if (TextUtils.equals("/jump", path)) {

            final String jumpUrl = params.get("url");

            final Bundle bundle = new Bundle();
            bundle.putString("url", jumpUrl);
            // The full original link travels in the bundle as jump_uri, next to the decoded target
            // url.
            bundle.putString("jump_uri", url);

            if (!TextUtils.isEmpty(loginPlatform)) {
                UserStorage.checkLoginThen(context, loginPlatform, new UserStorage.LoginCallback() {
                    @Override
                    public void onAuthorized() {
                        UrlChecker.startBrowser(context, bundle);
                    }
                });
            } else {
                UrlChecker.startBrowser(context, bundle);
            }

            handled = true;

        } else if (TextUtils.equals("/native", path)) {
            final String name = params.get("name");
            final Bundle bundle = new Bundle();
            final Class<?> target = routes.get(name);
            // An unknown or missing name returns false without starting anything. A missing name
            // comes back from get as "", which has no route.
            if (target == null) {
                return false;
            }
            if (keys != null) {
                for (String key : keys) {
                    // name only selects the target. Every other parameter, need_login included, is
                    // passed on as a String extra.
                    if (!key.equals("name")) {
                        bundle.putString(key, params.get(key));
                    }
                }
            }
            if (!TextUtils.isEmpty(loginPlatform)) {
                UserStorage.checkLoginThen(context, loginPlatform, url, new UserStorage.LoginCallback() {
                    @Override
                    public void onAuthorized() {
                        UrlChecker.startNative(context, target, bundle);
                    }
                });
            } else {
                UrlChecker.startNative(context, target, bundle);
            }

        } else if (TextUtils.equals("/native_new", path)) {

            final String name = params.get("a_name");
            try {
                // a_name is a class path under the package name's .module package. For example,
                // trade.GoodsDetail resolves to <package name>.module.trade.GoodsDetail.
                // Class.forName throws for unknown names, and the catch below then drops the link.
                final Class<?> target = Class.forName(context.getPackageName() + ".module." + name);
                // 与 /native 一样，只打开登记过的页面
                if (!routes.containsValue(target)) {
                    return false;
                }
                final Bundle bundle = new Bundle();

                if (keys != null) {
                    for (String key : keys) {

                        // Unlike /native, the a_name parameter itself is copied into the extras as
                        // well.
                        bundle.putString(key, params.get(key));
                    }
                }

                if (!TextUtils.isEmpty(loginPlatform)) {
                    UserStorage.checkLoginThen(context, loginPlatform, url, new UserStorage.LoginCallback() {
                        @Override
                        public void onAuthorized() {
                            UrlChecker.startNative(context, target, bundle);
                        }
                    });
                } else {
                    UrlChecker.startNative(context, target, bundle);
                }
            } catch (Exception e) {
                // 找不到对应的Class时忽略
            }

        } else if (TextUtils.equals("/isInstall", path)) {

            // 调用页面传入的回调，参数 1 表示已安装
            String callbackName = params.get("callback");
            // The name is inserted into JavaScript text, so only plain or dotted identifiers pass.
            // Anything else returns false without loading a script.
            if (!isCallbackName(callbackName)) {
                return handled;
            }
            // For callback a.b.c this builds javascript:(function() {a.b.c(1)})().
            String javascript = "javascript:(function() {" + callbackName + "(1)})()";
            try {
                // 回调在发起调用的浏览页里执行
                if (context instanceof BrowserActivity) {
                    ((WebView) ((BrowserActivity) context).findViewById(R.id.browser_web_view)).loadUrl(javascript);
                    return handled;
                }
                if (webView == null) {
                    // Outside BrowserActivity, the script runs in a detached WebView created from
                    // the first such context.
                    webView = new WebView(context);
                }
                webView.loadUrl(javascript);
            } catch (Exception e) {
                // do nothing
            }
        }

        return handled;
    }

    // 回调须为函数名，可带对象前缀，如 a.b.c
    private static boolean isCallbackName(String name) {
        // Example: "app.done" and "$cb" match, while "a.b()" and "1x" do not.
        return name != null && name.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
    }
}
