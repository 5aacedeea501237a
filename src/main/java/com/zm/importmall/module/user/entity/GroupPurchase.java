/*
 * Plain data holder with public fields and no behaviour or checks.
 */
package com.zm.importmall.module.user.entity;

import java.util.List;

/**
 * 团购详情: 成团人数和参团人头像(团长在前)。
 */
public class GroupPurchase {

    public int teamNum;
    public List<String> avatarPic;

}
