/*
 * Holds one release as the server returns it: the publisher's details, the image path, title,
 * place, coordinates, counts, time and picture size. There is no logic, and every field is a boxed
 * type, so a missing value stays null rather than 0. Being Serializable, with a Timestamp that is
 * Serializable too, it can be put whole into an Intent or Bundle.
 */
package com.cn.vallator.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 服务器返回的发布详情
 */
public class NewreleaseId implements Serializable {

	/**
	 * 发布id
	 */
	private String releseId;

	/**
	 * 发布者id
	 */
	private String releaseUserId;

	/**
	 * 发布者头像
	 */
	private String userPhoto;

	/**
	 * 发布者昵称
	 */
	private String nickName;

	/**
	 * 发布图片的路径
	 */
	private String releaseImgurl;

	private String title;

	private String addressName;

	/**
	 * Boxed coordinates: null means no location, which 0.0 could not express.
	 */
	private Double lat;

	private Double lng;

	/**
	 * Null when the value is missing; unboxing to long without a null check throws
	 * NullPointerException.
	 */
	private Long praiseCount;

	private Long commentCount;

	private Timestamp createTime;

	/**
	 * Picture width and height; a caller that divides one by the other for an aspect ratio must
	 * check both for null and zero.
	 */
	private Integer bitmapWidth;

	private Integer bitmapHeight;

	public String getReleseId() {
		return releseId;
	}

	public void setReleseId(String releseId) {
		this.releseId = releseId;
	}

	public String getReleaseUserId() {
		return releaseUserId;
	}

	public void setReleaseUserId(String releaseUserId) {
		this.releaseUserId = releaseUserId;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getReleaseImgurl() {
		return releaseImgurl;
	}

	public void setReleaseImgurl(String releaseImgurl) {
		this.releaseImgurl = releaseImgurl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public Long getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(Long praiseCount) {
		this.praiseCount = praiseCount;
	}

	public Long getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(Long commentCount) {
		this.commentCount = commentCount;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public Integer getBitmapWidth() {
		return bitmapWidth;
	}

	public void setBitmapWidth(Integer bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	public Integer getBitmapHeight() {
		return bitmapHeight;
	}

	public void setBitmapHeight(Integer bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}
}
