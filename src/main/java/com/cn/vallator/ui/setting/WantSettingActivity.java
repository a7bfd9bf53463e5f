/*
 * Settings screen with two actions. A radio group stores, in shared preferences, whether the
 * release list is sorted by time or by distance. A clear-cache row collects every file under
 * Constant.IMAGE_SAVE, including files in subfolders, and hands that list to a confirmation
 * dialog.
 */
package com.cn.vallator.ui.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RadioGroup;

import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.utils.Constant;
import com.cn.vallator.utils.WantDialogUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 设置：发布列表按时间或距离排序，清除图片缓存
 */
public class WantSettingActivity extends WantBaseActivity implements RadioGroup.OnCheckedChangeListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_want_setting);
        initToolbar();
        RadioGroup releaseOrder = (RadioGroup) findViewById(R.id.setting_release_order);
        // The saved choice is checked before the listener is attached, so this first check does
        // not write the preference back.
        releaseOrder.check(mSharePreference.getReleaseRequestIsTime()
                ? R.id.setting_order_time : R.id.setting_order_distance);
        releaseOrder.setOnCheckedChangeListener(this);
        findViewById(R.id.setting_clear_cache).setOnClickListener(this);
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("设置");
    }

    /**
     * Any checked id other than the time button stores false, meaning sort by distance.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // ReleaseFragment reads this again when it resumes and refreshes if it changed.
        mSharePreference.setReleaseRequestIsTime(checkedId == R.id.setting_order_time);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.setting_clear_cache:
                ArrayList<File> listFile = new ArrayList<File>();
                // Only files are collected, not folders, so the dialog gets a flat list of files.
                addFiles(new File(Constant.IMAGE_SAVE), listFile);
                WantDialogUtils.createClearCacheDialog(this, listFile);
                break;
        }
    }

    /**
     * 缓存目录下的所有文件（包括子目录中的）
     */
    private void addFiles(File dir, ArrayList<File> listFile) {
        // listFiles returns null when the path does not exist or is not a directory; the method
        // then adds nothing.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Recurses into each subfolder, so files at any depth are listed.
            if (file.isDirectory()) {
                addFiles(file, listFile);
            } else {
                listFile.add(file);
            }
        }
    }
}
