/*
 * A MaterialEditText subclass that adds no behaviour of its own; each of its three constructors
 * hands its arguments straight to the matching superclass constructor.
 */
package com.cn.vallator.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.rengwuxian.materialedittext.MaterialEditText;

public class WantEditText extends MaterialEditText {
    public WantEditText(Context context) {
        super(context);
    }

    public WantEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WantEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
