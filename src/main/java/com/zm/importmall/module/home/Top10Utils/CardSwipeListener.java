package com.zm.importmall.module.home.Top10Utils;

import android.support.v7.widget.RecyclerView;

/**
 * 卡片滑动的回调
 */
public interface CardSwipeListener<T> {

    /**
     * 滑动中，ratio 从 -1 到 1
     */
    void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction);

    /**
     * 一张卡片被滑走，removed 是被滑走的数据
     */
    void onSwiped(RecyclerView.ViewHolder viewHolder, T removed, int direction);

    /**
     * 卡片全部滑完
     */
    void onSwipedClear();
}
