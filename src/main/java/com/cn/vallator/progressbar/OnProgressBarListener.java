package com.cn.vallator.progressbar;

/**
 * Callback for progress updates; gets current and total progress together.
 */
public interface OnProgressBarListener {

	/**
	 * 进度发生变化时触发
	 * @param progress 当前进度
	 * @param maxProgress 总进度
	 */
	 void onProgressChange(int progress, int maxProgress);
}
