package com.cn.vallator.ui.release;

/**
 * 图片上的标签信息
 */
public class TagInfo {

	/**
	 * 标签在指向点的哪一侧
	 */
	public enum Direction {
		Left, Right
	}

	/**
	 * 标签类型：官方、自定义
	 */
	public enum Type {
		Undefined, OfficalPoint, CustomPoint;

		public static int size() {
			return values().length;
		}
	}

	public long bid;
	public String bname;//标签内容
	public float pic_x;//指向点x，占屏幕宽度的比例
	public float pic_y;//指向点y，占图片高度的比例
	public float pointX;//指向点x像素位置
	public float pointY;//指向点y像素位置
	// Margins of the tag view inside the picture's RelativeLayout.
	public int leftMargin;
	public int topMargin;
	public int rightMargin;
	public int bottomMargin;
	public Direction direct;
	public Type type;
}
