/*
 * Inflates tag_view_right into this view and binds its tag_right_text as tvContent, which
 * TagView's setData and setTagViewContent write the label into.
 */
package com.cn.vallator.ui.release;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.cn.vallator.R;

/**
 * 指向点在右侧的标签
 */
public class TagViewRight extends TagView {

	public TagViewRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.tag_view_right, this, true);
		tvContent = (TextView) findViewById(R.id.tag_right_text);
	}
}
