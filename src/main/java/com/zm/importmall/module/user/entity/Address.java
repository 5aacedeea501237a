package com.zm.importmall.module.user.entity;

import java.io.Serializable;

/**
 * 收货地址。物流轨迹也借用它: address = 轨迹描述, phone = 时间, city = 备注。
 */
public class Address implements Serializable {

    public String addressId;
    // 收货人
    public String name;
    public String phone;
    // 详细地址
    public String address;
    // 省市区
    public String city;
    // 1 默认地址
    public int isDefault;
    public boolean haveDefault;

}
