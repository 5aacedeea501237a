/*
 * Maps string tab codes to tab kinds, each paired with its selector drawable.
 */
package com.zm.importmall.module.home.entity;

import com.zm.importmall.R;

public enum TabType {

    TAB_HOME_TYPE("1", R.drawable.tab_home_selector),
    TAB_CLASSIFY_TYPE("3", R.drawable.tab_classift_selector),//分类
    TAB_H5_TYPE("2", R.drawable.tab_discovery_selector),
    TAB_MINE_TYPE("4", R.drawable.tab_mine_selector);

    public String type;

    public int resId;

    private TabType(String type, int resId) {
        this.type = type;
        this.resId = resId;
    }

    /**
     * Linear search on the code; an unknown or null code falls back to TAB_HOME_TYPE instead of
     * failing, because equals(null) returns false.
     */
    public static TabType getEnum(String type) {
        for (TabType tabType : TabType.values()) {
            if (tabType.type.equals(type)) {
                return tabType;
            }
        }
        return TAB_HOME_TYPE;
    }
}
