/*
 * One cell of an asymmetric grid. The spans tell the grid library how many columns and rows the
 * cell covers, and the release fields carry the picture's id, url and counts. As an AsymmetricItem
 * it goes through a Parcel: writeToParcel and the Parcel constructor handle the seven fields in
 * the same order, and CREATOR rebuilds items from a Parcel.
 */
package com.cn.vallator.entity;

import android.os.Parcel;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;

/**
 * 不规则网格中的一张发布图片，columnSpan和rowSpan为占用的格数
 */
public class DemoItem implements AsymmetricItem {

	private int columnSpan;

	private int rowSpan;

	/**
	 * 在列表中的位置
	 */
	private int position;

	private String releaseId;

	private String releaseImageUrl;

	private int praiseCount;

	private int commentCount;

	/**
	 * Defaults to a single 1x1 cell at position 0 with no release data.
	 */
	public DemoItem() {
		this(1, 1, 0);
	}

	public DemoItem(int columnSpan, int rowSpan, int position) {
		this.columnSpan = columnSpan;
		this.rowSpan = rowSpan;
		this.position = position;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a new field has to be added
	 * to both places, or values shift into the wrong fields.
	 */
	public DemoItem(Parcel in) {
		columnSpan = in.readInt();
		rowSpan = in.readInt();
		position = in.readInt();
		releaseId = in.readString();
		releaseImageUrl = in.readString();
		praiseCount = in.readInt();
		commentCount = in.readInt();
	}

	@Override
	public int getColumnSpan() {
		return columnSpan;
	}

	@Override
	public int getRowSpan() {
		return rowSpan;
	}

	public String getReleaseId() {
		return releaseId;
	}

	public void setReleaseId(String releaseId) {
		this.releaseId = releaseId;
	}

	public String getReleaseImageUrl() {
		return releaseImageUrl;
	}

	public void setReleaseImageUrl(String releaseImageUrl) {
		this.releaseImageUrl = releaseImageUrl;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(columnSpan);
		dest.writeInt(rowSpan);
		dest.writeInt(position);
		dest.writeString(releaseId);
		dest.writeString(releaseImageUrl);
		dest.writeInt(praiseCount);
		dest.writeInt(commentCount);
	}

	public static final Creator<DemoItem> CREATOR = new Creator<DemoItem>() {
		@Override
		public DemoItem createFromParcel(Parcel in) {
			return new DemoItem(in);
		}

		@Override
		public DemoItem[] newArray(int size) {
			return new DemoItem[size];
		}
	};
}
