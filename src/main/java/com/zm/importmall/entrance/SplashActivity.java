package com.zm.importmall.entrance;

import android.content.Intent;
import android.os.Bundle;

import com.zm.importmall.auxiliary.base.BaseActivity;

/**
 * 启动页，打开首页后关闭。
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
