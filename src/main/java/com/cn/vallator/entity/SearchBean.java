/*
 * Holds the search request parameters with getters and setters only; every field is left null
 * until a caller sets it.
 */
package com.cn.vallator.entity;

import java.sql.Timestamp;

/**
 * 搜索请求参数
 */
public class SearchBean {

	/**
	 * 搜索关键字
	 */
	private String key;

	/**
	 * 页数
	 */
	private Integer count;

	/**
	 * Cutoff time for paging; null until set.
	 */
	private Timestamp createTime;

	/**
	 * 排序字段
	 */
	private String sortType;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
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

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}
}
