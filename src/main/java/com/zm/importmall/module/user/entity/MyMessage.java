/*
 * Data holder with two public text fields and no behaviour.
 */
package com.zm.importmall.module.user.entity;

/**
 * 消息: 内容和时间。
 */
public class MyMessage {

    public String value;
    public String time;

}
