/*
 * Holds one search result with getters and setters only. tagText packs several tags into one
 * string, so a caller has to split it on the separator to get the single tags. All fields are
 * Strings, so the whole object can travel through Serializable.
 */
package com.cn.vallator.entity;

import java.io.Serializable;

/**
 * 搜索结果中的发布
 */
public class SimpleReleseId implements Serializable {

	private String releseId;

	private String releaseImgurl;

	private String nickName;

	private String title;

	/**
	 * 标签，以"<-->"分隔
	 */
	private String tagText;

	/**
	 * Place name shown with the result; null until set.
	 */
	private String addressName;

	public String getReleseId() {
		return releseId;
	}

	public void setReleseId(String releseId) {
		this.releseId = releseId;
	}

	public String getReleaseImgurl() {
		return releaseImgurl;
	}

	public void setReleaseImgurl(String releaseImgurl) {
		this.releaseImgurl = releaseImgurl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTagText() {
		return tagText;
	}

	public void setTagText(String tagText) {
		this.tagText = tagText;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}
}
