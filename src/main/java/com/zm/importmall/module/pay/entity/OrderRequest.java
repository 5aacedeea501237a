/*
 * Form of one order submission, filled by ActivitySubmitOrder. Every value is text; OrderService
 * sends each field under its own name and leaves out the ones still null (the coupon fields when
 * no coupon was chosen).
 */
package com.zm.importmall.module.pay.entity;

public class OrderRequest {
    public String productId;
    public String num;
    public String price;
    public String expressCost;
    public String totalPrice;
    public String payAmount;
    public String buyType;
    public String buyerNum;
    public String userId;
    public String addressId;
    public String orderType;
    public String picture;
    public String couponAmount;
    public String couponHisId;
}
