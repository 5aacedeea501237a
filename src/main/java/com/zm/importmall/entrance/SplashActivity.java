/*
 * Starts MainActivity first, then, only when the launching intent carries a data URI, hands that
 * intent to SchemeLauncher, so the linked screen opens above the home screen.
 */
package com.zm.importmall.entrance;

import android.content.Intent;
import android.os.Bundle;

import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.scheme.SchemeLauncher;

/**
 * 启动页，打开首页后关闭；从外部点开的 mallapp:// 链接交给 SchemeLauncher 分发。
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        if (getIntent().getData() != null) {
            SchemeLauncher.handleIntent(this, getIntent());
        }
        // Runs whether or not a link was handled, so the splash never stays in the back stack.
        finish();
    }
}
