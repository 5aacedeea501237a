/*
 * Fills the scheme dispatcher's route table when the class loads and offers two entry points. open
 * sends app-scheme links through UrlChecker.launch and any other link to BrowserActivity.
 * handleIntent hands an activity's incoming intent to SchemeDispatcher. The routes map is filled
 * only once this class has been initialized, so a dispatch before then finds no routes.
 */
package com.zm.importmall.auxiliary.scheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zm.importmall.auxiliary.scheme.dispatch.SchemeDispatcher;
import com.zm.importmall.auxiliary.scheme.helper.UrlChecker;
import com.zm.importmall.auxiliary.scheme.ui.BrowserActivity;
import com.zm.importmall.entrance.MainActivity;
import com.zm.importmall.entrance.SplashActivity;
import com.zm.importmall.module.discovery.HuoDongDetailsActivity;
import com.zm.importmall.module.home.GoodsClassifyFiltrateActivity;
import com.zm.importmall.module.trade.GoodsDetail;
import com.zm.importmall.module.user.ActivityLogin;

/**
 * Description:
 * Activity跳转
 */
public class SchemeLauncher {

    static {
        // Keys are the name values that a /native link looks up. /native_new resolves its own
        // class name and only checks that the class appears among these values.
        SchemeDispatcher.routes.put("home", MainActivity.class);
        SchemeDispatcher.routes.put("splash", SplashActivity.class);
        // native_new?a_name= 能打开的页面
        SchemeDispatcher.routes.put("trade.GoodsDetail", GoodsDetail.class);
        SchemeDispatcher.routes.put("user.ActivityLogin", ActivityLogin.class);
        SchemeDispatcher.routes.put("home.GoodsClassifyFiltrateActivity", GoodsClassifyFiltrateActivity.class);
        SchemeDispatcher.routes.put("discovery.HuoDongDetailsActivity", HuoDongDetailsActivity.class);
    }

    /**
     * scheme 链接走应用内分发，其他链接用浏览页打开
     */
    public static void open(Context context, String url) {
        if (UrlChecker.isSchemeUrl(url)) {
            UrlChecker.launch(context, url);
        } else {
            // Links that fail the scheme check, empty ones included, open in BrowserActivity with
            // the link as the "url" extra.
            context.startActivity(new Intent(context, BrowserActivity.class).putExtra("url", url));
        }
    }

    /**
     * 处理点击URL出来的Intent
     */
    public static void handleIntent(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return;
        }
        // Setting the intent first means later getIntent calls on the activity return the link
        // being dispatched.
        activity.setIntent(intent);
        SchemeDispatcher.getInstance().dispatch(activity, intent);
    }
}
