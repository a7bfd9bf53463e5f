/*
 * Pairs one user with a list of that user's releases; either one stays null if never set.
 */
package com.cn.vallator.entity;

import java.util.List;

/**
 * 用户资料：用户和最新的发布
 */
public class UserDataBean {

	private User user;

	private List<NewreleaseId> listRelease;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<NewreleaseId> getListRelease() {
		return listRelease;
	}

	public void setListRelease(List<NewreleaseId> listRelease) {
		this.listRelease = listRelease;
	}
}
