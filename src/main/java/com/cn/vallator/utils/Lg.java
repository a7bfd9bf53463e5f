/*
 * Writes error-level log lines under one fixed tag.
 */
package com.cn.vallator.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Lg {

    private static final String TAG = "Want";

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
