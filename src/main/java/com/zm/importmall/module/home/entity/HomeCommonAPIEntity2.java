/*
 * Serializable holder of a guide label's id, name and picture.
 */
package com.zm.importmall.module.home.entity;

import java.io.Serializable;

public class HomeCommonAPIEntity2 implements Serializable {
    public int guideLabelId;
    public String guideLabelName;
    public String guideLabelPic;
}
