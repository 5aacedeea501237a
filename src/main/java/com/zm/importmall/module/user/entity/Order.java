/*
 * Serializable, so a whole order can travel between screens as an Intent or Bundle extra. Amounts
 * are doubles, while ids, codes and times are kept as strings. The int state fields mean something
 * only through the codes noted beside them.
 */
package com.zm.importmall.module.user.entity;

import java.io.Serializable;

/**
 * 订单，订单列表、团购列表和订单详情共用。
 */
public class Order implements Serializable {

    public String orderId;
    public String orderCode;
    public String productName;
    public String productId;
    public double cost;
    public int num;
    public double orderPrice;
    public double discountPrice;
    // 运费
    public double expressPrice;
    // 实付
    public double actualPrice;
    // 0 非团购 1 团购中 2 团购成功 3 团购失败
    public int grouponState;
    public String grouponEndTime;
    public String expressNo;
    public String expressCode;
    // 13 待付款 23 待分享 51 待发货 53 待收货 57 已收货 ...
    public int orderState;
    public int orderType;
    public String picture;
    public String createTime;
    public String addressId;
    // 1 团长
    public int isLeader;
    // 0 未提醒发货
    public int remindSend;

}
