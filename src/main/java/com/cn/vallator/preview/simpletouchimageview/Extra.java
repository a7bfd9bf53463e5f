/*
 * Intent extra keys for passing an image list and the selected position.
 */
package com.cn.vallator.preview.simpletouchimageview;

public class Extra {
	public static final String IMAGES = "com.nostra13.universalimageloader.IMAGES";
	public static final String IMAGE_POSITION = "com.nostra13.universalimageloader.IMAGE_POSITION";
}
