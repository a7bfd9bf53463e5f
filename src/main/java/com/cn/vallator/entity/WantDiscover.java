/*
 * A Sprinkles model for the Discover table. parse fills the four stored string fields from a
 * fastjson object. type is a public field with no @Column, so it lives only in memory and starts
 * at 0 on every new instance.
 */
package com.cn.vallator.entity;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.AutoIncrement;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * 发现中的一项：图片、标签名和对应的发布
 */
@Table("Discover")
public class WantDiscover extends Model {

	@Key
	@AutoIncrement
	@Column("id")
	private Long id;

	@Column("discover_id")
	private String discoverId;

	@Column("discover_img_url")
	private String discoverImgUrl;

	@Column("discover_tab_name")
	private String discoverTabName;

	@Column("release_id")
	private String releaseId;

	/**
	 * 网格中的高度类型，0表示还未选定
	 */
	public int type;

	public String getDiscoverImgUrl() {
		return discoverImgUrl;
	}

	public String getDiscoverTabName() {
		return discoverTabName;
	}

	/**
	 * A key missing from json leaves its field null, since getString returns null for it; id and
	 * type are not touched.
	 */
	public void parse(com.alibaba.fastjson.JSONObject json) {
		this.discoverId = json.getString("discoverId");
		this.discoverImgUrl = json.getString("discoverImgUrl");
		this.discoverTabName = json.getString("discoverTabName");
		this.releaseId = json.getString("releaseId");
	}
}
