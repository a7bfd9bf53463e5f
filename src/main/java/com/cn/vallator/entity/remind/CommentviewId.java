/*
 * Joins a comment with the data needed to show it, using a no-argument constructor and plain
 * getters and setters, so a deserializer can create it empty and fill it field by field. There are
 * no checks, so any field may be null. Being Serializable with only Strings, an Integer and a
 * Timestamp, it can be passed whole in an Intent or Bundle.
 */
package com.cn.vallator.entity.remind;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Value holder for one comment record: the comment, its author's nickName and userPhoto, the
 * replied-to user (replyUserId, replyUserName; empty for a plain comment) and the commented
 * release's imgUrl.
 */
public class CommentviewId implements Serializable {

    private String commentId;

    private String commentUserId;

    private String releaseImageId;

    private String content;

    /**
     * Boxed, so an unset flag is null rather than 0.
     */
    private Integer isCheck;

    /**
     * Null until set; nothing here records the time.
     */
    private Timestamp createTime;

    private String replyUserId;

    /**
     * Display name for replyUserId; the two are set separately, so nothing here keeps them in
     * step.
     */
    private String replyUserName;

    private String nickName;

    private String userPhoto;

    private String imgUrl;


    /**
     * Explicit no-argument constructor; adding another constructor without keeping this one would
     * break code that builds the object empty.
     */
    public CommentviewId() {
    }

    public String getCommentId() {
        return this.commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentUserId() {
        return this.commentUserId;
    }

    public void setCommentUserId(String commentUserId) {
        this.commentUserId = commentUserId;
    }

    public String getReleaseImageId() {
        return this.releaseImageId;
    }

    public void setReleaseImageId(String releaseImageId) {
        this.releaseImageId = releaseImageId;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getReplyUserId() {
        return this.replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getReplyUserName() {
        return this.replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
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

}
