/*
 * Holds paging parameters for requests made per user. All fields are boxed, so any field that is
 * not set stays null.
 */
package com.cn.vallator.entity;

import java.sql.Timestamp;

/**
 * 按用户分页请求的参数：用户id、页数(从1开始)和截止时间
 */
public class MineBean {

	/**
	 * 1001刷新，1002加载更多
	 */
	private Integer bizCode;

	private String userId;

	/**
	 * 页数
	 */
	private Integer count;

	/**
	 * Cutoff time for paging; null until set.
	 */
	private Timestamp createTime;

	public Integer getBizCode() {
		return bizCode;
	}

	public void setBizCode(Integer bizCode) {
		this.bizCode = bizCode;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
}
