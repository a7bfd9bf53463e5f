/*
 * Groups one RemindreleaseId with a list of PraiseviewId and a list of CommentviewId records.
 * Every field stays null until its setter is called, and the getters return the stored objects
 * themselves.
 */
package com.cn.vallator.entity.remind;

import java.util.List;

public class WantRemind {

	private RemindreleaseId release;

	private List<PraiseviewId> praises;

	private List<CommentviewId> comments;

	public RemindreleaseId getRelease() {
		return release;
	}

	public void setRelease(RemindreleaseId release) {
		this.release = release;
	}

	public List<PraiseviewId> getPraises() {
		return praises;
	}

	public void setPraises(List<PraiseviewId> praises) {
		this.praises = praises;
	}

	public List<CommentviewId> getComments() {
		return comments;
	}

	public void setComments(List<CommentviewId> comments) {
		this.comments = comments;
	}

}
