/*
 * Serializable, so a chosen coupon can be passed between screens as an extra; its amount and quota
 * are doubles.
 */
package com.zm.importmall.module.user.entity;

import java.io.Serializable;

/**
 * 优惠券。
 */
public class Ticket implements Serializable {

    // 面额
    public double amount;
    public String couponName;
    public String couponHisId;
    public String remark;
    public String endTime;
    public int couponType;
    public int couponRange;
    // 满多少可用
    public double quota;
    // 1 未使用 2 已使用 3 已过期
    public int state;

}
