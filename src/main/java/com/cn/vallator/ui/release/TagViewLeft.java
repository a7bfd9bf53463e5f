/*
 * Inflates tag_view_left into this view and binds its tag_left_text as tvContent, which TagView's
 * setData and setTagViewContent write the label into.
 */
package com.cn.vallator.ui.release;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.cn.vallator.R;

/**
 * 指向点在左侧的标签
 */
public class TagViewLeft extends TagView {

	public TagViewLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.tag_view_left, this, true);
		tvContent = (TextView) findViewById(R.id.tag_left_text);
	}
}
