package com.zm.importmall.entrance;

import android.os.Bundle;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;

/**
 * 首页。
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
