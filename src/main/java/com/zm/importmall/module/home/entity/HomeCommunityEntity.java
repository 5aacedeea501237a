/*
 * Serializable community post carrying its poster, photos, counters and a list of CommentEntity
 * replies; isMyLike is an int flag rather than a boolean.
 */
package com.zm.importmall.module.home.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeCommunityEntity implements Serializable {

    public String schoolName;
    public String content;
    public int isMyLike;
    public String postTime;
    public long topicId;
    public int replyNum;
    public int likeNum;
    public String posterName;
    public String posterAvatarPic;
    public int posterId;
    public ArrayList<String> photos;
    public int type;
    public List<CommentEntity> replys;

}
