/*
 * Tab entry holding only a title, which getTabTitle returns unchanged.
 */
package com.zm.importmall.auxiliary.widget.tablayout.entity;

/**
 * 只有标题的 tab。
 */
public class SimpleTabEntity implements TabEntity {

    private String title;

    public SimpleTabEntity(String title) {
        this.title = title;
    }

    @Override
    public String getTabTitle() {
        return title;
    }
}
