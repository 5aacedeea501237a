/*
 * Serializable comment record whose list field nests further CommentEntity objects, so replies can
 * form a tree of any depth.
 */
package com.zm.importmall.module.home.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 评论实体类
 */
public class CommentEntity implements Serializable{

    public long topicId;
    public String content;
    public long replyerId;
    public String beforeTime;
    public String replyerName;
    public String avatarPic;
    public int isLiked;
    public String picture;
    public int likeNum;
    public String createTime;
    public List<CommentEntity> list;
}
