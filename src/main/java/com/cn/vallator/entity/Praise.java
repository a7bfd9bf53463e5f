/*
 * Holds one like: who gave it, which release and whose release, an unread flag and a time. It has
 * getters and setters only, and the fields are boxed, so unset ones are null.
 */
package com.cn.vallator.entity;

import java.sql.Timestamp;

/**
 * 点赞实体，点赞时以JSON发送到服务器
 */
public class Praise {

	/**
	 * 点赞id
	 */
	private String praiseId;

	/**
	 * 点赞用户id
	 */
	private String praiseUserId;

	/**
	 * 被点赞的发布id
	 */
	private String releaseImageId;

	/**
	 * 发布者id
	 */
	private String imgUserId;

	/**
	 * 是否已查看，0表示未查看
	 */
	private Integer isCheck;

	/**
	 * Null until set; nothing here records the time.
	 */
	private Timestamp createTime;

	public String getPraiseId() {
		return praiseId;
	}

	public void setPraiseId(String praiseId) {
		this.praiseId = praiseId;
	}

	public String getPraiseUserId() {
		return praiseUserId;
	}

	public void setPraiseUserId(String praiseUserId) {
		this.praiseUserId = praiseUserId;
	}

	public String getReleaseImageId() {
		return releaseImageId;
	}

	public void setReleaseImageId(String releaseImageId) {
		this.releaseImageId = releaseImageId;
	}

	public String getImgUserId() {
		return imgUserId;
	}

	public void setImgUserId(String imgUserId) {
		this.imgUserId = imgUserId;
	}

	/**
	 * Boxed, so an unset flag is null rather than 0.
	 */
	public Integer getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(Integer isCheck) {
		this.isCheck = isCheck;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
}
