package com.zm.importmall.auxiliary.widget.tablayout.entity;

/**
 * CommonTabLayout 的一个 tab。
 */
public interface TabEntity {

    String getTabTitle();
}
