/*
 * Describes one image a user released: the user id, the image's width and height, its release id
 * and its URL. It is serializable, and its equals and hashCode cover all five fields, so two
 * instances match only when every field matches, with null matching null.
 */
package com.cn.vallator.entity.remind;

import java.io.Serializable;

/**
 * 
 * @ClassName: RemindreleaseId
 * @Description: 根据用户id查询用户发过的图片
 *
 */
public class RemindreleaseId implements Serializable{

	/**
	 * 用户id
	 */
	private String userId;
	/**
	 * 发送图片的宽度
	 */
	private Integer bitmapWidth;
	/**
	 * 发送图片的高度
	 */
	private Integer bitmapHeight;
	/**
	 * 发送图片的id
	 */
	private String releseId;
	/**
	 * 发送图片的路径
	 */
	private String releaseImgurl;

	public RemindreleaseId() {
	}

	/**
	 * Leaves the other four fields null, so such an instance equals only another one whose other
	 * four fields are also null.
	 */
	public RemindreleaseId(String userId) {
		this.userId = userId;
	}

	public RemindreleaseId(String userId, Integer bitmapWidth, Integer bitmapHeight, String releseId, String releaseImgurl) {
		this.userId = userId;
		this.bitmapWidth = bitmapWidth;
		this.bitmapHeight = bitmapHeight;
		this.releseId = releseId;
		this.releaseImgurl = releaseImgurl;
	}


	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Integer getBitmapWidth() {
		return this.bitmapWidth;
	}

	public void setBitmapWidth(Integer bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	public Integer getBitmapHeight() {
		return this.bitmapHeight;
	}

	public void setBitmapHeight(Integer bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}

	public String getReleseId() {
		return this.releseId;
	}

	public void setReleseId(String releseId) {
		this.releseId = releseId;
	}

	public String getReleaseImgurl() {
		return this.releaseImgurl;
	}

	public void setReleaseImgurl(String releaseImgurl) {
		this.releaseImgurl = releaseImgurl;
	}
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof RemindreleaseId))
			return false;
		RemindreleaseId castOther = (RemindreleaseId) other;

		// A field pair matches when both references are identical, which covers both being null,
		// or when both are non-null and equal by value; a width of 1080 boxed twice fails == but
		// passes equals.
		return ((this.getUserId() == castOther.getUserId()) || (this
				.getUserId() != null
				&& castOther.getUserId() != null && this.getUserId().equals(
				castOther.getUserId())))
				&& ((this.getBitmapWidth() == castOther.getBitmapWidth()) || (this
						.getBitmapWidth() != null
						&& castOther.getBitmapWidth() != null && this
						.getBitmapWidth().equals(castOther.getBitmapWidth())))
				&& ((this.getBitmapHeight() == castOther.getBitmapHeight()) || (this
						.getBitmapHeight() != null
						&& castOther.getBitmapHeight() != null && this
						.getBitmapHeight().equals(
								castOther.getBitmapHeight())))
				&& ((this.getReleseId() == castOther.getReleseId()) || (this
						.getReleseId() != null
						&& castOther.getReleseId() != null && this
						.getReleseId().equals(castOther.getReleseId())))
				&& ((this.getReleaseImgurl() == castOther.getReleaseImgurl()) || (this
						.getReleaseImgurl() != null
						&& castOther.getReleaseImgurl() != null && this
						.getReleaseImgurl().equals(
								castOther.getReleaseImgurl())));
	}

	public int hashCode() {
		// Seeds with 17 and folds in the five fields in equals order, each step being 37 times the
		// running result plus the field's hash, or 0 for null. With every field null, as after the
		// no-arg constructor, the result is 17 × 37^5 = 17 × 69343957 = 1178847269, which still
		// fits in an int.
		int result = 17;

		result = 37 * result + (getUserId() == null ? 0 : this.getUserId().hashCode());
		result = 37 * result + (getBitmapWidth() == null ? 0 : this.getBitmapWidth().hashCode());
		result = 37 * result + (getBitmapHeight() == null ? 0 : this.getBitmapHeight().hashCode());
		result = 37 * result + (getReleseId() == null ? 0 : this.getReleseId().hashCode());
		result = 37 * result + (getReleaseImgurl() == null ? 0 : this.getReleaseImgurl().hashCode());
		return result;
	}

}
