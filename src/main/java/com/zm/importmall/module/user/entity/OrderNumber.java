/*
 * Count of orders for one state; here the state is text, unlike in Order.
 */
package com.zm.importmall.module.user.entity;

/**
 * 某个订单(或团购)状态下的订单数量。
 */
public class OrderNumber {

    public String orderState;
    public int num;

}
