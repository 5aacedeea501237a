/*
 * Holds a single integer type value and has no behavior of its own.
 */
package com.zm.importmall.module.classify.entity;

public class ClassifyGoodsType {
    public int type;
}
