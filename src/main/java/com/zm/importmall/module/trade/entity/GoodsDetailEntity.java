/*
 * Serializable product detail record holding prices, stock, images and descriptive text, with one
 * buying option nested under the field getBuyDirection. GoodsBuyPop reads its banners, picture,
 * discountPrice, productCode and that option's buyerNum.
 */
package com.zm.importmall.module.trade.entity;

import java.io.Serializable;
import java.util.List;

public class GoodsDetailEntity implements Serializable {

    public double discountPrice;
    public double expressCost;
    public BuyDirectionEntity getBuyDirection;
    public int inventoryNum;
    public int isCollect;
    public String label;
    public double originalPrice;
    public String picture;
    public String productCode;
    public int productId;
    public String productName;

    public List<String> banners;
    public String content;
    public int discount;
    public String productRule;
    public String shelfLifeBegin;
    public String shelfLifeEnd;
    public int typeId;
}
