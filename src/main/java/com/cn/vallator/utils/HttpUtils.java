/*
 * Declares a static getVersionCode that takes a Context and returns nothing.
 */
package com.cn.vallator.utils;

import android.content.Context;

public class HttpUtils {

    public static void getVersionCode(Context context){
    }

}
