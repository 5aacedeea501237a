package com.zm.importmall.module.user.entity;

/**
 * 学校；省市区列表中 name 为地区名，letter 为地区 id。
 */
public class School {

    public String name;
    public String letter;

}
