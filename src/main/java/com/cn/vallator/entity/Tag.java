/*
 * A Sprinkles model stored in the Tag table. Each field maps to a column through @Column, and id
 * is an auto-increment key. pointX and pointY are fractions of the image size, so 0.5 and 0.5 put
 * a tag at the picture's centre whatever its pixel size. getJson builds a JSON object with the
 * same data under camel-case keys and leaves out the local id.
 */
package com.cn.vallator.entity;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.AutoIncrement;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * 发布图片上的标签，位置为相对图片宽高的比例
 */
@Table("Tag")
public class Tag extends Model {

	/**
	 * Assigned by the database on insert; null before the first save.
	 */
	@Key
	@AutoIncrement
	@Column("id")
	private Long id;

	@Column("tag_id")
	private String tagId;

	//标签所属的发布id
	@Column("release_image_id")
	private String releaseImageId;

	@Column("content")
	private String content;

	//x相对位置
	@Column("point_x")
	private Double pointX;

	//y相对位置
	@Column("point_y")
	private Double pointY;

	//方向：0左，1右
	@Column("direct")
	private Integer direct;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getReleaseImageId() {
		return releaseImageId;
	}

	public void setReleaseImageId(String releaseImageId) {
		this.releaseImageId = releaseImageId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Double getPointX() {
		return pointX;
	}

	/**
	 * Takes a primitive double, so this setter cannot store null even though the field is boxed.
	 */
	public void setPointX(double pointX) {
		this.pointX = pointX;
	}

	public Double getPointY() {
		return pointY;
	}

	public void setPointY(double pointY) {
		this.pointY = pointY;
	}

	public Integer getDirect() {
		return direct;
	}

	public void setDirect(Integer direct) {
		this.direct = direct;
	}

	/**
	 * 将标签转换成json格式
	 * 
	 * @return {@code JSONObject} 格式的标签
	 */
	public JSONObject getJson() {
		// The keys differ from the column names (tagId rather than tag_id), and id is not
		// included.
		JSONObject json = new JSONObject();
		try {
			json.put("tagId", tagId);
			json.put("releaseImageId", releaseImageId);
			json.put("content", content);
			// org.json's put removes the key when the value is null instead of storing null, so
			// any unset field is simply missing from the result.
			json.put("pointX", pointX);
			json.put("pointY", pointY);
			json.put("direct", direct);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
