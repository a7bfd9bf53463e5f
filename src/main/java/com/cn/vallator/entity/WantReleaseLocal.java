/*
 * Holds one release record that Sprinkles maps to the Releases table, and converts it to and from
 * JSON. Instances come from one of four constructors. The no-argument one only assigns an
 * MD5-derived releseId, the six-argument one builds a new record from a location, and the other
 * two copy the values they are given. getJson writes the fields out as an org.json object, and
 * parse fills them from a fastjson object whose keys partly differ from those getJson writes. x,
 * y, z and address carry no @Column, so they move only through JSON and not through the table.
 */
package com.cn.vallator.entity;

import com.cn.vallator.map.WantMap;
import com.cn.vallator.utils.DateUtils;
import com.cn.vallator.utils.WantMapUtils;
import com.cn.vallator.utils.WantUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.AutoIncrement;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("Releases")
public class WantReleaseLocal extends Model implements Serializable {

	/**
	 * Auto-incremented table key. The six-argument constructor and parse set it to 0L; the other
	 * constructors leave it null.
	 */
	@Key
	@AutoIncrement
	@Column("id")
	private Long id;

	/**
	 * Derived from an MD5 of the current time by the no-argument and six-argument constructors;
	 * the other constructors take it as an argument.
	 */
	@Column("release_id")
	private String releseId;

	@Column("release_user_id")
	private String releaseUserId;

	@Column("release_user_photo")
	private String releaseUserPhoto;

	@Column("nick_name")
	private String releaseNickName;

	@Column("img_url")
	private String releaseImgurl;

	@Column("title")
	private String title;

	@Column("address_name")
	private String addressName;
	// latLng 纬度数值
	@Column("lat")
	private Double lat;
	@Column("lng")
	private Double lng;
	@Column("praise_count")
	private Integer praiseCount;
	@Column("comment_count")
	private Integer commentCount;
	@Column("is_mine_praise")
	private Integer isMyPraise;

	/**
	 * Stored as a long; parse converts the incoming timestamp to this form with getTime().
	 */
	@Column("create_time")
	private Long createTime;
	
	//表示发布者所在的城市
	@Column("release_city_code")
	private String cityCode;
	
	//表示用户所在的地理位置
	@Column("district_code")
	private String districtCode;
	
	//表示geohash代码
	@Column("geo_code")
	private String geohashCode;
	
	@Column("bitmap_width")
	private Integer bitmapWidth;
	
	@Column("bitmap_height")
	private Integer bitmapHeight;
	
	private Double x;
	
	private Double y;
	
	private Double z;
	
	private String address;
	
	

	/**
	 * The MD5 input is the current time as a decimal string, so two instances built while that
	 * value is unchanged get equal ids.
	 */
	public WantReleaseLocal() {
		releseId = WantUtils.getMd5(DateUtils.getCurrentTimeInLong()+"");
	}

	/**
	 * Copies the given values but takes no longitude, so lng stays null, as do the counts,
	 * isMyPraise, createTime and id.
	 */
	public WantReleaseLocal(String releseId, String releaseUserId, String releaseUserPhoto, String releaseNickName,
			String releaseImgurl, String title, String addressName, Double lat,String cityCode, String districtCode,String geohashCode,Integer bitmapWidth,Integer bitmapHeight) {
		super();
		this.releseId = releseId;
		this.releaseUserId = releaseUserId;
		this.releaseUserPhoto = releaseUserPhoto;
		this.releaseNickName = releaseNickName;
		this.releaseImgurl = releaseImgurl;
		this.title = title;
		this.addressName = addressName;
		this.lat = lat;
		this.cityCode=cityCode;
		this.districtCode=districtCode;
		this.geohashCode = geohashCode;
		this.bitmapWidth = bitmapWidth;
		this.bitmapHeight = bitmapHeight;
	}

	/**
	 * Builds a new local record from a location: the counts are random, the city and district come
	 * from WantMap, and the geohash and id are derived from the arguments and the clock.
	 */
	public WantReleaseLocal(String releaseNickName, String releaseTitle, String releaseAddressName,
			double releaseLat, double releaseLng, String releaseImageUrl) {
				super();
		this.releaseNickName = releaseNickName;
		title = releaseTitle;
		addressName = releaseAddressName;
		lat = releaseLat;
		lng = releaseLng;
		// Math.random() is in [0, 1), so each count lies in 0..999; for example 0.4567 * 1000 =
		// 456.7, which truncates to 456.
		praiseCount = (int)(Math.random()*1000);
		commentCount = (int)(Math.random()*1000);
		releaseImgurl = releaseImageUrl;
		createTime = DateUtils.getCurrentTimeInLong();
		// Reads WantMap's static fields at construction time, so the record keeps whatever city
		// and district WantMap held at that moment.
		cityCode = WantMap.cityCode;
		districtCode = WantMap.district;
		// The geohash is computed from the same lat and lng that were just stored, so the three
		// stay consistent unless a setter changes one later.
		geohashCode = WantMapUtils.encode(releaseLat, releaseLng);
		// Makes a separate clock call, so the hashed time need not equal createTime.
		releseId = WantUtils.getMd5(DateUtils.getCurrentTimeInLong()+"");
		id=0L;
		
	}

	/**
	 * Field-by-field copy with no derived values. id is not among the arguments and remains null.
	 */
	public WantReleaseLocal(String releseId, String releaseUserId, String releaseUserPhoto, String releaseNickName,
			String releaseImgurl, String title, String addressName, Double lat, Double lng, Integer praiseCount,
			Integer commentCount, Integer isMyPraise, Long createTime, String cityCode, String districtCode,
			String geohashCode, Integer bitmapWidth, Integer bitmapHeight) {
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
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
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

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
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

	

	/**
	 * 将releseEntity 转换成json 格式
	 * 
	 * @return {@code JSONObject} 格式的发布实体对象代码
	 */
	public JSONObject getJson() {
		// The org.json put removes the key when the value is null, so null fields are missing from
		// the result instead of appearing as null.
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
			// createTime is written as a long, while parse expects a value that fastjson can turn
			// into a Timestamp.
			json.put("createTime", createTime);
			json.put("cityCode", cityCode);
			json.put("districtCode", districtCode);
			json.put("geohashCode", geohashCode);
			json.put("bitmapWidth",bitmapWidth);
			json.put("bitmapHeight",bitmapHeight);
			// address is the only non-column field written; x, y and z are left out.
			json.put("address",address);
		} catch (JSONException e) {
			// If a put throws, the stack trace is printed and the object built so far is still
			// returned, so the caller may get a partial object.
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Reads from a fastjson object, not the org.json type that getJson returns. A key that is
	 * absent leaves its field null, except createTime, which must be present because getTime() is
	 * called directly on the lookup.
	 */
	public void parse(com.alibaba.fastjson.JSONObject json) {
		this.releseId = json.getString("releseId");
		this.releaseUserId = json.getString("releaseUserId");
		// Uses the keys userPhoto and nickName here, while getJson writes releaseUserPhoto and
		// releaseNickName, so a getJson result passed back in leaves these two fields null.
		this.releaseUserPhoto = json.getString("userPhoto");
		this.releaseNickName = json.getString("nickName");
		this.releaseImgurl = json.getString("releaseImgurl") ;
		this.title = json.getString("title");
		this.addressName = json.getString("addressName");
		this.lat = json.getDouble("lat");
		this.lng = json.getDouble("lng");
		this.praiseCount = json.getInteger("praiseCount");
		this.commentCount = json.getInteger("commentCount");
		this.isMyPraise = json.getInteger("isMyPraise");
		// fastjson converts the value to a Timestamp and getTime() turns it into epoch
		// milliseconds for the long column.
		this.createTime = json.getTimestamp("createTime").getTime();
		this.cityCode = json.getString("cityCode");
		this.districtCode = json.getString("districtCode");
		this.geohashCode = json.getString("geohashCode");
		this.bitmapWidth = json.getInteger("bitmapWidth");
		this.bitmapHeight = json.getInteger("bitmapHeight");
		// Resets the key for every parsed record, so the incoming id is never used.
		this.id = 0L;
		// x, y and z have no getJson counterpart in this class; the keys match those written by
		// WantReleaseNetwork.getJson.
		this.x = json.getDouble("x");
		this.y = json.getDouble("y");
		this.z = json.getDouble("z");
		this.address = json.getString("address");
	}

}
