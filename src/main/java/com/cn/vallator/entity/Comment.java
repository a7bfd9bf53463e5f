/*
 * Holds the fields of one comment with plain getters and setters and no checks, so every field
 * stays null until it is set. Which of imgUserId and replyUserId holds a real user id depends on
 * whether the comment answers another user, and the caller sets the other one to the marker value.
 */
package com.cn.vallator.entity;

import java.sql.Timestamp;

/**
 * 评论实体，提交评论时以JSON发送到服务器
 */
public class Comment {

	/**
	 * 评论id
	 */
	private String commentId;

	/**
	 * 评论用户id
	 */
	private String commentUserId;

	/**
	 * 被评论的发布id
	 */
	private String releaseImageId;

	/**
	 * 评论内容
	 */
	private String content;

	/**
	 * 是否已查看，0表示未查看
	 */
	private Integer isCheck;

	/**
	 * Null until a caller sets it; nothing in this class stamps the time.
	 */
	private Timestamp createTime;

	/**
	 * 发布者id，回复时为"a"
	 */
	private String imgUserId;

	/**
	 * 被回复用户id，非回复时为"a"
	 */
	private String replyUserId;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentUserId() {
		return commentUserId;
	}

	public void setCommentUserId(String commentUserId) {
		this.commentUserId = commentUserId;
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

	/**
	 * Boxed, so an unset flag is null rather than 0 and does not read as unchecked.
	 */
	public Integer getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(Integer isCheck) {
		this.isCheck = isCheck;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public String getImgUserId() {
		return imgUserId;
	}

	public void setImgUserId(String imgUserId) {
		this.imgUserId = imgUserId;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}
}
