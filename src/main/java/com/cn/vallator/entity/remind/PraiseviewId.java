/*
 * Holds one praise record together with the nickname, user photo and image URL joined to it, as a
 * serializable value object. The seven-argument constructor fills only the record's own columns
 * and leaves nickName, userPhoto and imgUrl null, while the ten-argument one fills all of them.
 * equals and hashCode both cover all ten fields, so two instances match only when every field
 * matches, with null matching null.
 */
package com.cn.vallator.entity.remind;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Every field has a setter, so an instance stored as a hash key must not be changed while stored,
 * or it no longer sits in the bucket its new hashCode points to.
 */
public class PraiseviewId implements Serializable {

    private Integer id;

    private String praiseUserId;

    private String releaseImageId;

    private Integer isCheck;

    private Timestamp createTime;

    private String imgUserId;

    private String praiseId;

    private String nickName;

    private String userPhoto;

    private String imgUrl;


    public PraiseviewId() {
    }

    /**
     * Leaves nickName, userPhoto and imgUrl null, so equals treats such an instance as different
     * from a filled one even when the other seven fields agree.
     */
    public PraiseviewId(Integer id, String praiseUserId, String releaseImageId, Integer isCheck, Timestamp createTime, String imgUserId,String praiseId) {
        this.id = id;
        this.praiseUserId = praiseUserId;
        this.releaseImageId = releaseImageId;
        this.isCheck = isCheck;
        this.createTime = createTime;
        this.imgUserId = imgUserId;
        this.praiseId = praiseId;

    }

    /**
     * praiseId is the last parameter, after imgUrl, while the field list puts it right after
     * imgUserId; a call written in field order would put the nickname into praiseId and shift the
     * rest.
     */
    public PraiseviewId(Integer id, String praiseUserId, String releaseImageId, Integer isCheck, Timestamp createTime, String imgUserId, String nickName, String userPhoto, String imgUrl,String praiseId) {
        this.id = id;
        this.praiseUserId = praiseUserId;
        this.releaseImageId = releaseImageId;
        this.isCheck = isCheck;
        this.createTime = createTime;
        this.imgUserId = imgUserId;
        this.nickName = nickName;
        this.userPhoto = userPhoto;
        this.imgUrl = imgUrl;
        this.praiseId = praiseId;


    }

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPraiseUserId() {
        return this.praiseUserId;
    }

    public void setPraiseUserId(String praiseUserId) {
        this.praiseUserId = praiseUserId;
    }

    public String getReleaseImageId() {
        return this.releaseImageId;
    }

    public void setReleaseImageId(String releaseImageId) {
        this.releaseImageId = releaseImageId;
    }

    public Integer getIsCheck() {
        return this.isCheck;
    }

    public void setIsCheck(Integer isCheck) {
        this.isCheck = isCheck;
    }

    public Timestamp getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public String getImgUserId() {
        return this.imgUserId;
    }

    public void setImgUserId(String imgUserId) {
        this.imgUserId = imgUserId;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserPhoto() {
        return this.userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
    public String getPraiseId() {
        return praiseId;
    }

    public void setPraiseId(String praiseId) {
        this.praiseId = praiseId;
    }

    public boolean equals(Object other) {
        if ((this == other))
            return true;
        if ((other == null))
            return false;
        if (!(other instanceof PraiseviewId))
            return false;
        PraiseviewId castOther = (PraiseviewId) other;

        // Each field pair passes when both references are identical, which covers both being null,
        // or when both are non-null and equals holds; a null on only one side fails. Two
        // separately boxed Integer ids of 500 are different references, so == is false and the
        // equals branch decides; createTime uses Timestamp.equals, so nanoseconds must match too.
        return ((this.getId() == castOther.getId())
                || (this.getId() != null && castOther.getId() != null && this
                .getId().equals(castOther.getId())))
                && ((this.getPraiseUserId() == castOther.getPraiseUserId())
                || (this.getPraiseUserId() != null
                && castOther.getPraiseUserId() != null && this
                .getPraiseUserId().equals(castOther.getPraiseUserId())))
                && ((this.getReleaseImageId() == castOther
                .getReleaseImageId())
                || (this.getReleaseImageId() != null
                && castOther.getReleaseImageId() != null && this
                .getReleaseImageId().equals(
                        castOther.getReleaseImageId())))
                && ((this.getIsCheck() == castOther.getIsCheck()) || (this
                .getIsCheck() != null
                && castOther.getIsCheck() != null && this
                .getIsCheck().equals(castOther.getIsCheck())))
                && ((this.getCreateTime() == castOther.getCreateTime()) || (this
                .getCreateTime() != null
                && castOther.getCreateTime() != null && this
                .getCreateTime().equals(castOther.getCreateTime())))
                && ((this.getImgUserId() == castOther.getImgUserId()) || (this
                .getImgUserId() != null
                && castOther.getImgUserId() != null && this
                .getImgUserId().equals(castOther.getImgUserId())))
                && ((this.getNickName() == castOther.getNickName()) || (this
                .getNickName() != null
                && castOther.getNickName() != null && this
                .getNickName().equals(castOther.getNickName())))
                && ((this.getUserPhoto() == castOther.getUserPhoto()) || (this
                .getUserPhoto() != null
                && castOther.getUserPhoto() != null && this
                .getUserPhoto().equals(castOther.getUserPhoto())))
                && ((this.getImgUrl() == castOther.getImgUrl()) || (this
                .getImgUrl() != null
                && castOther.getImgUrl() != null && this
                .getImgUrl().equals(castOther.getImgUrl())))
                && ((this.getPraiseId() == castOther.getPraiseId()) || (this
                .getPraiseId() != null
                && castOther.getPraiseId() != null && this
                .getPraiseId().equals(castOther.getPraiseId())));
    }

    /**
     * Uses exactly the fields that equals compares, so instances that are equal under equals
     * always get the same hash.
     */
    public int hashCode() {
        // Starts at 17 and, for each field in equals order, multiplies by 37 and adds the field's
        // hash, or 0 for null; int overflow wraps silently. With all ten fields null the result is
        // 17 times 37 to the tenth power, truncated to int. Earlier fields are multiplied by 37
        // more times, so field order matters.
        int result = 17;

        result = 37 * result
                + (getId() == null ? 0 : this.getId().hashCode());
        result = 37 * result
                + (getPraiseUserId() == null ? 0 : this.getPraiseUserId()
                .hashCode());
        result = 37
                * result
                + (getReleaseImageId() == null ? 0 : this.getReleaseImageId()
                .hashCode());
        result = 37 * result
                + (getIsCheck() == null ? 0 : this.getIsCheck().hashCode());
        result = 37
                * result
                + (getCreateTime() == null ? 0 : this.getCreateTime()
                .hashCode());
        result = 37 * result
                + (getImgUserId() == null ? 0 : this.getImgUserId().hashCode());
        result = 37 * result
                + (getNickName() == null ? 0 : this.getNickName().hashCode());
        result = 37
                * result
                + (getUserPhoto() == null ? 0 : this.getUserPhoto().hashCode());
        result = 37 * result
                + (getImgUrl() == null ? 0 : this.getImgUrl().hashCode());
        result = 37 * result
                + (getPraiseId() == null ? 0 : this.getPraiseId().hashCode());
        return result;
    }

}
