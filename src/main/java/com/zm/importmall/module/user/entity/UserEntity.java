/*
 * Text fields start as null, and userId starts at -1 like sex, so an entity nobody has filled
 * cannot be mistaken for a real user.
 */
package com.zm.importmall.module.user.entity;

/**
 * 用户信息，由登录、绑定手机和用户信息接口填充，并由 UserStorage 保存。
 */
public class UserEntity {

    public String userName;
    public String mobileNum;
    public String avatarPic;
    public String openId;
    public String unionId;
    public String studentNumber;
    public String schoolDept;
    public String schoolName;
    // 个性签名
    public String autograph;
    // 1 男 2 女；未登录为 -1，与 UserStorage.loadUser 的缺省值一致
    public int sex = -1;
    public int userId = -1;
    public boolean isBindXuexiao;

}
