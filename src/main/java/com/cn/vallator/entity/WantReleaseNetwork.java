/*
 * Carries a release record as a plain serializable object and writes it out as a fastjson
 * JSONObject. Its fields mirror those of WantReleaseLocal, but createTime is held as a
 * java.sql.Timestamp and there is an extra tagText. getJson uses the same key names as
 * WantReleaseLocal.getJson plus x, y, z and tagText. WantReleaseLocal.parse can therefore read
 * most of them back, except releaseUserPhoto and releaseNickName, which parse looks up as
 * userPhoto and nickName.
 */
package com.cn.vallator.entity;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.sql.Timestamp;

public class WantReleaseNetwork implements Serializable{

	/**
	 * Neither constructor sets this field, and getJson does not write it, so it is only reachable
	 * through setId and getId.
	 */
	private Integer id;
	private String releseId;
	private String releaseUserId;
	private String releaseUserPhoto;
	private String releaseNickName;
	private String releaseImgurl;
	private String title;
	private String addressName;
	// latLng 纬度数值
	private Double lat;
	private Double lng;
	private Integer praiseCount;
	private Integer commentCount;
	private Integer isMyPraise;

	/**
	 * Kept as a Timestamp rather than the long that WantReleaseLocal stores, and put into the JSON
	 * as that object.
	 */
	private Timestamp createTime;
	
	//表示发布者所在的城市
	private String cityCode;
	//表示用户所在的地理位置
	private String districtCode;
	
	private String geohashCode;
	
	private Integer bitmapWidth;
	private Integer bitmapHeight;
	private Double x;
	private Double y;
	private Double z;
	
	private String address;
	
	/**
	 * Present only in this class; WantReleaseLocal has no matching field and parse does not read
	 * it.
	 */
	private String tagText;
	
	
	
	/**
	 * Leaves every field null until the setters are called.
	 */
	public WantReleaseNetwork() {
		super();
	}

	

	/**
	 * Copies every field except id, which stays null.
	 */
	public WantReleaseNetwork(String releseId, String releaseUserId,
			String releaseUserPhoto, String releaseNickName,
			String releaseImgurl, String title, String addressName, Double lat,
			Double lng, Integer praiseCount, Integer commentCount,
			Integer isMyPraise, Timestamp createTime, String cityCode,
			String districtCode, String geohashCode, Integer bitmapWidth,
			Integer bitmapHeight, Double x, Double y, Double z, String address,
			String tagText) {
		super();
		this.releseId = releseId;
		this.releaseUserId = releaseUserId;
		this.releaseUserPhoto = releaseUserPhoto;
		this.releaseNickName = releaseNickName;
		this.releaseImgurl = releaseImgurl;
		this.title = title;
		this.addressName = addressName;
		this.lat = lat;
		this.lng = lng;
		this.praiseCount = praiseCount;
		this.commentCount = commentCount;
		this.isMyPraise = isMyPraise;
		this.createTime = createTime;
		this.cityCode = cityCode;
		this.districtCode = districtCode;
		this.geohashCode = geohashCode;
		this.bitmapWidth = bitmapWidth;
		this.bitmapHeight = bitmapHeight;
		this.x = x;
		this.y = y;
		this.z = z;
		this.address = address;
		this.tagText = tagText;
	}



	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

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

	public String getReleaseUserPhoto() {
		return releaseUserPhoto;
	}

	public void setReleaseUserPhoto(String releaseUserPhoto) {
		this.releaseUserPhoto = releaseUserPhoto;
	}

	public String getReleaseNickName() {
		return releaseNickName;
	}

	public void setReleaseNickName(String releaseNickName) {
		this.releaseNickName = releaseNickName;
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

	public Integer getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(Integer praiseCount) {
		this.praiseCount = praiseCount;
	}

	public Integer getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}

	public Integer getIsMyPraise() {
		return isMyPraise;
	}

	public void setIsMyPraise(Integer isMyPraise) {
		this.isMyPraise = isMyPraise;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp timestamp) {
		this.createTime = timestamp;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getDistrictCode() {
		return districtCode;
	}

	public void setDistrictCode(String districtCode) {
		this.districtCode = districtCode;
	}

	public String getGeohashCode() {
		return geohashCode;
	}

	public void setGeohashCode(String geohashCode) {
		this.geohashCode = geohashCode;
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

	public Double getX() {
		return x;
	}

	public void setX(Double x) {
		this.x = x;
	}

	public Double getY() {
		return y;
	}

	public void setY(Double y) {
		this.y = y;
	}

	public Double getZ() {
		return z;
	}

	public void setZ(Double z) {
		this.z = z;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTagText() {
		return tagText;
	}

	public void setTagText(String tagText) {
		this.tagText = tagText;
	}
	
	public JSONObject getJson() {
		// This is fastjson's map-backed JSONObject, so a null field is stored as a key with a null
		// value instead of being left out, unlike the org.json object that
		// WantReleaseLocal.getJson builds.
		JSONObject json = new JSONObject();
		try {
			json.put("releseId", releseId);
			json.put("releaseUserId", releaseUserId);
			json.put("releaseUserPhoto", releaseUserPhoto);
			json.put("releaseImgurl", releaseImgurl);
			json.put("releaseNickName", releaseNickName);
			json.put("title", title);
			json.put("addressName", addressName);
			json.put("lat", lat);
			json.put("lng", lng);
			json.put("praiseCount", praiseCount);
			json.put("commentCount", commentCount);
			json.put("isMyPraise", isMyPraise);
			// The Timestamp object itself is stored, and WantReleaseLocal.parse turns it back into
			// a long through getTimestamp and getTime().
			json.put("createTime", createTime);
			json.put("cityCode", cityCode);
			json.put("districtCode", districtCode);
			json.put("geohashCode", geohashCode);
			json.put("bitmapWidth",bitmapWidth);
			json.put("bitmapHeight",bitmapHeight);
			// Together with address, x, y and z match the keys WantReleaseLocal.parse reads, so
			// those values carry over when this object is fed to parse.
			json.put("x", x);
			json.put("y", y);
			json.put("z", z);
			json.put("address",address);
			json.put("tagText",tagText);
		} catch (JSONException e) {
			// The catch covers fastjson's JSONException. If it fires, the stack trace is printed
			// and the entries put so far are returned.
			e.printStackTrace();
		}
		return json;
	}

}
