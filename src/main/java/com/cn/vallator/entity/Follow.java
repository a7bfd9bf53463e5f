/*
 * Holds one follow relation in which userId follows followUserId. It has only getters and setters
 * and no checks, so the two ids may be equal or null.
 */
package com.cn.vallator.entity;

import java.sql.Timestamp;

/**
 * 关注实体
 */
public class Follow {

	/**
	 * 关注id
	 */
	private String followId;

	/**
	 * 关注者id
	 */
	private String userId;

	/**
	 * 被关注者id
	 */
	private String followUserId;

	/**
	 * Null until set; this class records no time itself.
	 */
	private Timestamp createTime;

	public String getFollowId() {
		return followId;
	}

	public void setFollowId(String followId) {
		this.followId = followId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFollowUserId() {
		return followUserId;
	}

	public void setFollowUserId(String followUserId) {
		this.followUserId = followUserId;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
}
