/*
 * Immutable event posted by WXEntryActivity after a granted WeChat login; flag cannot change after
 * construction.
 */
package com.zm.importmall.module.user.entity;

/**
 * 微信登录授权事件(EventBus)，flag 为授权 code。
 */
public class LoginEventEntity {

    private String flag;

    public LoginEventEntity(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }
}
