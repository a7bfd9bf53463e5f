/*
 * Holds three counters with getters and setters. Being primitive ints, they read as 0 when never
 * set rather than null.
 */
package com.cn.vallator.entity;

/**
 * 我的收藏、关注和粉丝数量
 */
public class FollowAndFavoriteBean {

	/**
	 * 收藏数量
	 */
	private int favoriteCount;

	/**
	 * 关注数量
	 */
	private int followCount;

	/**
	 * 粉丝数量
	 */
	private int fanceCount;

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public int getFollowCount() {
		return followCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public int getFanceCount() {
		return fanceCount;
	}

	public void setFanceCount(int fanceCount) {
		this.fanceCount = fanceCount;
	}
}
