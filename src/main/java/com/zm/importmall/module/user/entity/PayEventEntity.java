/*
 * Immutable EventBus event; WXPayEntryActivity posts it with "1" when WeChat reports a successful
 * payment.
 */
package com.zm.importmall.module.user.entity;

/**
 * 订单/支付事件(EventBus)，flag 为 "1" 表示支付成功。
 */
public class PayEventEntity {

    private String flag;

    public PayEventEntity(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }
}
