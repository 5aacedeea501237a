/*
 * Holds one topic record with author, counts, text and picture fields; Serializable so it can
 * travel in an Intent or Bundle.
 */
package com.zm.importmall.module.discovery.entity;

import java.io.Serializable;

public class NewsThing implements Serializable{

	public long topicId;

	public String userName;

	public int type;
	public String title;
	public String brief;
	public int likeNum;
	public int replyNum;
	public String beforeTime;
	public String content;
	public String avatarPic;
	public String picture;

	public int isLiked;//0为没喜欢,1为喜欢

	public String schoolName;
}
