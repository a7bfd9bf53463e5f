/*
 * One row of a list. The item id, image resource id and name are fixed at construction; the tip
 * count starts at 0 and is the only field with a setter.
 */
package com.cn.vallator.entity;

/**
 * 列表中的一项：图标、名称和提醒数量
 */
public class MineItem {

	private int itemId;

	private int imgResourceId;

	private String itemName;

	/**
	 * 提醒数量，0表示不显示
	 */
	private int tipResourceId;

	public MineItem(int itemId, int imgResourceId, String itemName) {
		this.itemId = itemId;
		this.imgResourceId = imgResourceId;
		this.itemName = itemName;
	}

	public int getImgResourceId() {
		return imgResourceId;
	}

	public String getItemName() {
		return itemName;
	}

	public int getTipResourceId() {
		return tipResourceId;
	}

	public void setTipResourceId(int tipResourceId) {
		this.tipResourceId = tipResourceId;
	}
}
