/*
 * Serializable record of one buying option: its buyer count plus three integer flags.
 */
package com.zm.importmall.module.trade.entity;

import java.io.Serializable;

public class BuyDirectionEntity implements Serializable {

    public int buyerNum;
    public int buyType;
    public int isDiscount;
    public int isShow;
}
