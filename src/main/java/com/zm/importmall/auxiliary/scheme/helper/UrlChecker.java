/*
 * Checks whether a link uses the app's scheme and host. Turns such links into a VIEW intent
 * limited to this package and runs it through SchemeDispatcher. Also provides the helpers the
 * dispatcher calls to start a native activity or BrowserActivity. Starts made from
 * BrowserActivity, and every browser start, use startActivityForResult with request code 240.
 */
package com.zm.importmall.auxiliary.scheme.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zm.importmall.auxiliary.scheme.config.SchemeConfig;
import com.zm.importmall.auxiliary.scheme.dispatch.SchemeDispatcher;
import com.zm.importmall.auxiliary.scheme.ui.BrowserActivity;

/**
 * Description:
 * scheme 链接的校验与跳转
 */

public class UrlChecker {
    public static boolean isSchemeUrl(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            Uri data = Uri.parse(url);
            String scheme = data.getScheme();
            String host = data.getHost();
            // Both scheme and host must equal the SchemeConfig values exactly. TextUtils.equals
            // treats a null scheme or host as not matching the configured strings.
            if (TextUtils.equals(SchemeConfig.scheme, scheme) && TextUtils.equals(SchemeConfig.host, host)) {
                result = true;
            }
        }
        return result;
    }

    public static boolean launch(Context context, String url) {
        return launchWithOptions(context, null, url, null, -1);
    }

    /**
     * Only the scheme is compared here, unlike isSchemeUrl. The result is whatever dispatch
     * returns, which is true only for /jump links.
     */
    public static boolean launchWithOptions(Context context, Fragment fragment, String url, Bundle args, int requestCode) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            Uri data = Uri.parse(url);
            String scheme = data.getScheme();
            if (SchemeConfig.scheme.equals(scheme)) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(data);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setPackage(context.getPackageName());// 只交给本应用处理

                if (args != null) {
                    intent.putExtras(args);
                }
                // 分发器已打开目标页面（/jump 已打开浏览页），不再另发这个 VIEW Intent
                if (SchemeDispatcher.getInstance().dispatch(context, intent)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static void startNative(final Context context, final Class<?> target, final Bundle bundle) {
        try {
            Intent intent = new Intent(context, target);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            // From the browser page, the start asks for a result with code 240. Both branches set
            // FLAG_ACTIVITY_CLEAR_TOP, so if the target is already in the task it is brought
            // forward and the activities above it are closed.
            if (context instanceof BrowserActivity) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((BrowserActivity)context).startActivityForResult(intent, 240);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // 启动失败时忽略
        }
    }

    public static void startBrowser(final Context context, final Bundle bundle) {
        try {
            // The later cast needs an Activity context. Any other context throws
            // ClassCastException, and the catch drops the start.
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.setPackage(context.getPackageName());
            intent.putExtras(bundle);
            ((Activity) context).startActivityForResult(intent,240);
        } catch (Exception e) {
            // 启动失败时忽略
        }
    }
}
