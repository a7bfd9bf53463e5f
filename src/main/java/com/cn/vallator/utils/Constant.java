/*
 * Static configuration: the server base address, endpoint URLs, screen metrics and image cache
 * directories. Every endpoint is SERVER_ADDRESS plus a path segment, so changing that one field
 * moves them all.
 */
package com.cn.vallator.utils;

import android.os.Environment;

public class Constant {
    public static final String SERVER_ADDRESS="http://203.0.113.1/Want/bewant/";
    public static final String LOCAL_SERVER_ADDRESS="http://192.168.1.2:8080/Want/bewant/";
    public static final String NETWORK_ADDRESS="http://203.0.113.1/Want/bewant/";

    /**
     * Plain concatenation with no separator added; the base already ends in a slash.
     */
    public static final String USER_DATA_ADDRESS=SERVER_ADDRESS+"user_data";

    public static final String FOLLOW_ADDRESS=SERVER_ADDRESS+"follow";

    //get discover
    public static final String GET_DISCOVER=SERVER_ADDRESS+"discover";

    //get comment
    public static final String COMMENT_ADDRESS=SERVER_ADDRESS+"comment";

    //get praise
    public static final String PRAISE_ADDRESS=SERVER_ADDRESS+"praise";

    //get favorite
    public static final String FAVORITE_ADDRESS=SERVER_ADDRESS+"favorite";

    //get remind
    public static final String REMIND_ADDRESS=SERVER_ADDRESS+"remind";

    //get user's released
    public static final String GET_RELEASE_LIST=SERVER_ADDRESS+"getreleaselist";

    //get my release
    public static final String GET_MINE_RELEASE=SERVER_ADDRESS+"getminerelease";

    //get release
    public static final String RELEASE_ADDRESS=SERVER_ADDRESS+"release";

    //get detail
    public static final String RELEASE_DETAIL=SERVER_ADDRESS+"detail";

    //get search
    public static final String GET_SEARCH=SERVER_ADDRESS+"search";

    //get tag
    public static final String GET_TAG=SERVER_ADDRESS+"gettags";

    //get version_code
    public static final String GET_VERSION=SERVER_ADDRESS+"getversion";

    //get user_message
    public static final String USER_MESSAGE=SERVER_ADDRESS+"user";

    public static final String FILEURIHEADER="file://";

    // 地球半径
    public static long EARTH_RADIUS = 6367000L;

    /**
     * Mutable statics starting at zero; they hold whatever some other code assigns at runtime.
     */
    public static int displayWidth=0;

    public static int displayHeight=0;

    public static float scale=0;

    public static int IMAGEWIDTH=720;

    /**
     * Resolved once when the class loads. The dot-prefixed folder name makes it hidden in
     * Unix-style listings, and BITMAP_SAVE points to the same directory.
     */
    public final static String IMAGE_SAVE=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+"/.WantImgCache";

    public final static String BITMAP_SAVE=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+"/.WantImgCache";

    /**
     * A subfolder of the cache directory, with a trailing slash so file names can be appended
     * directly.
     */
    public final static String FRESCO_SAVE=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+"/.WantImgCache/.ImageCache/";
}
