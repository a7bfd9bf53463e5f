/*
 * Shared base for the full-screen release activities. Each instance registers itself in the
 * application's listRelease and gets a custom toolbar with a title and up to three text buttons.
 * Subclasses call setContentView first, then setToolTitle and the setMenu methods. Clicks on the
 * three buttons all reach onClick here, which calls the matching abstract handler.
 */
package com.cn.vallator.ui.release;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;

/**
 * 发布内容的activity  的父类  把父类的相同的内容写在这里
 */
public abstract class ReleaseBaseActivity extends WantBaseActivity {
    private TextView title;
    public LinearLayout mMenuParent;
    public LinearLayout mCustomToolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        // Each subclass instance is added on creation, so the application can reach every release
        // screen that has been created.
        mApplication.listRelease.add(this);
    }

    /**
     * 设置标题
     * @param titles
     */
    public void setToolTitle(String titles) {
        // The toolbar views are looked up here and not in onCreate. setContentView must therefore
        // run first, and mCustomToolbar and mMenuParent stay null until this method is called.
        mCustomToolbar = (LinearLayout) findViewById(R.id.toolbar);
        mMenuParent = (LinearLayout) findViewById(R.id.crop_menu_parent);
        title = (TextView) findViewById(R.id.custom_toolbar_title);
        title.setText(titles);
    }

    /**
     * 设置左边按钮
     * @param text
     */
    public void setMenuLeft(String text) {
        // Null hides the button. Any string, even an empty one, shows it with this activity as the
        // click listener. The center and right buttons follow the same rule.
        Button menuLeft = (Button) findViewById(R.id.menu_left);
        if (text == null) {
            menuLeft.setVisibility(View.GONE);
        } else {
            menuLeft.setVisibility(View.VISIBLE);
            menuLeft.setText(text);
            menuLeft.setOnClickListener(this);
        }
    }

    /**
     * 设置中间按钮
     * @param text
     */
    public void setMenuCenter(String text) {
        Button menuCenter = (Button) findViewById(R.id.menu_center);
        if (text == null) {
            menuCenter.setVisibility(View.GONE);
        } else {
            menuCenter.setVisibility(View.VISIBLE);
            menuCenter.setText(text);
            menuCenter.setOnClickListener(this);
        }
    }

    /**
     * 设置右边按钮
     * @param text
     */
    public void setMenuRight(String text) {
        Button menuRight = (Button) findViewById(R.id.menu_right);
        if (text == null) {
            menuRight.setVisibility(View.GONE);
        } else {
            menuRight.setVisibility(View.VISIBLE);
            menuRight.setText(text);
            menuRight.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks from views other than the three menu buttons do nothing here.
        switch (view.getId()){
            case R.id.menu_left:
                onClickMenuLeft();
                break;
            case R.id.menu_center:
                 onClickMenuCenter();
                break;
            case R.id.menu_right:
                 onClickMenuRight();
                break;
        }
    }

    public abstract void onClickMenuLeft();
    public abstract void onClickMenuCenter();
    public abstract void onClickMenuRight();
}
