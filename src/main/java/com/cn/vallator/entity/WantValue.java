/*
 * Holds a key and value set once in the constructor, with no setters; uploadFiles sends each one
 * as a form field.
 */
package com.cn.vallator.entity;

/**
 * 上传文件时的一个表单字段
 */
public class WantValue {

	private String key;

	private String value;

	public WantValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
