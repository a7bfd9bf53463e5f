/*
 * Holds the request parameters for the discover list with getters and setters only and no
 * validation, so unset fields stay null.
 */
package com.cn.vallator.entity;

import java.sql.Timestamp;

/**
 * 发现列表请求参数
 */
public class DiscoverBean {

	private String city_code;

	/**
	 * 页数
	 */
	private Integer count;

	/**
	 * 截止时间
	 */
	private Timestamp end_time;

	/**
	 * Boxed coordinates, so a missing location is null rather than 0.0, which would be a real
	 * position.
	 */
	private Double lat;

	private Double lng;

	/**
	 * 排序类型：praise、time、distance、comment
	 */
	private String type;

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Timestamp getEnd_time() {
		return end_time;
	}

	public void setEnd_time(Timestamp end_time) {
		this.end_time = end_time;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
