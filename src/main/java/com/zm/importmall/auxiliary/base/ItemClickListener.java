/*
 * Callback receiving the clicked view and its adapter position.
 */
package com.zm.importmall.auxiliary.base;

import android.view.View;

/**
 * 列表项点击回调。
 *
 */
public interface ItemClickListener {
    public void onItemClick(View view, int position);
}
