/*
 * Product record as filled by HomeApi.getColumnProducts; prices are doubles while discount stays a
 * string, and the fragments read productId and productName.
 */
package com.zm.importmall.module.home.entity;

public class HomeCommonAPIEntity {

    public String remark;
    public String label;
    public int state;
    public String picture;
    public String productName;
    public String discount;
    public double discountPrice;
    public String url;
    public double originalPrice;
    public int productId;
    public int columnId;
}
