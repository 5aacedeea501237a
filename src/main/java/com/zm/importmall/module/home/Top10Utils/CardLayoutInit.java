package com.zm.importmall.module.home.Top10Utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * 卡片堆叠的公共配置：同时显示几张卡片、每层缩小多少、每层下移多少。
 * OverLayCardLayoutManager 和 RenRenCallback 读这里的值，所以要在创建它们之前调用 init()。
 */
public class CardLayoutInit {

    /**
     * 同时可见的卡片数
     */
    public static int MAX_SHOW_COUNT;
    /**
     * 每往下一层缩小的比例
     */
    public static float SCALE_GAP;
    /**
     * 每往下一层下移的像素
     */
    public static int TRANS_Y_GAP;

    /**
     * No Context is passed in, so the 15dp gap is converted with the system display metrics.
     * Calling it again only sets the same values.
     */
    public static void init() {
        MAX_SHOW_COUNT = 4;
        SCALE_GAP = 0.05f;
        TRANS_Y_GAP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                Resources.getSystem().getDisplayMetrics());
    }
}
