/*
 * Opens a page type either as an in-app scheme URI or as a path under ApiUrls.BASE_URL, and sends
 * logged-out users to the login screen instead.
 */
package com.zm.importmall.module.home.api;

import android.content.Context;
import android.text.TextUtils;

import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.scheme.SchemeLauncher;
import com.zm.importmall.auxiliary.scheme.config.SchemeConfig;
import com.zm.importmall.module.user.session.UserStorage;

public class HomeRouter {

    /**
     * 打开对应页面，未登录时跳转登录页
     *
     * @param mContext
     * @param pageType 页面地址
     */
    public static void openPage(Context mContext, String pageType) {
        if (!TextUtils.isEmpty(pageType)) {
            if (UserStorage.isLoggedIn(mContext)) {
                if (pageType.contains("native_new") || pageType.contains("native")) {
                    SchemeLauncher.open(mContext, SchemeConfig.scheme + "://" + SchemeConfig.host + "/" + pageType);
                } else {
                    SchemeLauncher.open(mContext, ApiUrls.BASE_URL + pageType);
                }
            } else {
                // A logged-out user always lands on the login activity. The requested pageType is
                // not passed along or remembered.
                SchemeLauncher.open(mContext, SchemeConfig.scheme + "://" + SchemeConfig.host + "/native_new?a_name=user.ActivityLogin");
            }
        }
    }
}
