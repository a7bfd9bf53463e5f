/*
 * Carries two int flags, one saying whether there is a new praise and one whether there is a new
 * comment. The no-arg constructor leaves both at 0, and the class defines no equals or hashCode of
 * its own.
 */
package com.cn.vallator.entity.remind;

/**
 * 
 * @ClassName: RemindCheck
 * @Description: 消息提醒返回数据
 *
 */
public class RemindCheck {
	/**
	 * 是否有新点赞
	 */
	private int isHasNewPraise;
	/**
	 * 是否有新评论
	 */
	private int isHasNewComment;

	public RemindCheck() {

	}

	public RemindCheck(int isHasNewPraise, int isHasNewComment) {
		this.isHasNewPraise = isHasNewPraise;
		this.isHasNewComment = isHasNewComment;

	}

	public int getIsHasNewPraise() {
		return isHasNewPraise;
	}

	public void setIsHasNewPraise(int isHasNewPraise) {
		this.isHasNewPraise = isHasNewPraise;
	}

	public int getIsHasNewComment() {
		return isHasNewComment;
	}

	public void setIsHasNewComment(int isHasNewComment) {
		this.isHasNewComment = isHasNewComment;
	}

}
