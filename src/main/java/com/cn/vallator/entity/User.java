/*
 * Holds a user's profile: id, nickname, photo, sex, address and signature. It has plain getters
 * and setters and no checks. All fields are Strings, so the object can be passed whole through
 * Serializable, for example in an Intent extra.
 */
package com.cn.vallator.entity;

import java.io.Serializable;

/**
 * 用户实体，userId为QQ登录的openId
 */
public class User implements Serializable {

	private String userId;

	/**
	 * 昵称
	 */
	private String nickName;

	/**
	 * 头像地址
	 */
	private String userPhoto;

	/**
	 * 性别
	 */
	private String sex;

	/**
	 * 所在地
	 */
	private String address;

	/**
	 * 个性签名
	 */
	private String signature;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
