/*
 * Holds one picture for a viewer: release id, image url and two counts. It carries the same
 * release fields as DemoItem, but without grid spans or Parcel support.
 */
package com.cn.vallator.entity;

import java.io.Serializable;

/**
 * 图片浏览中的一张发布图片
 */
public class ReleasePicture implements Serializable {

	private String releaseId;

	private String releaseImageUrl;

	/**
	 * Primitive ints, so a missing count reads as 0.
	 */
	private int praiseCount;

	private int commentCount;

	public String getReleaseId() {
		return releaseId;
	}

	public void setReleaseId(String releaseId) {
		this.releaseId = releaseId;
	}

	public String getReleaseImageUrl() {
		return releaseImageUrl;
	}

	public void setReleaseImageUrl(String releaseImageUrl) {
		this.releaseImageUrl = releaseImageUrl;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
