/*
 * Holds one favorite record linking a user to a release, with getters and setters and no logic.
 */
package com.cn.vallator.entity;

import java.sql.Timestamp;

/**
 * 收藏实体
 */
public class Favorite {

	/**
	 * 收藏id
	 */
	private String favoriteId;

	/**
	 * 收藏用户id
	 */
	private String favoriteUserId;

	/**
	 * 被收藏的发布id
	 */
	private String releaseImageId;

	/**
	 * Null until set; nothing here records the time.
	 */
	private Timestamp createTime;

	public String getFavoriteId() {
		return favoriteId;
	}

	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
	}

	public String getFavoriteUserId() {
		return favoriteUserId;
	}

	public void setFavoriteUserId(String favoriteUserId) {
		this.favoriteUserId = favoriteUserId;
	}

	public String getReleaseImageId() {
		return releaseImageId;
	}

	public void setReleaseImageId(String releaseImageId) {
		this.releaseImageId = releaseImageId;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
}
