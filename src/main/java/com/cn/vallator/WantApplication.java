/*
 * Process-wide state and one-time setup shared by every activity. onCreate creates the image
 * directory and empties its .Bitmap folder. It then initializes Fresco, JPush, the thread pool,
 * preferences, the Tencent client and a Sprinkles database whose migration creates the Releases,
 * Discover and Tag tables. Last it configures Universal Image Loader and the shared display
 * options. Activities read and write the public profile fields, and register themselves in the two
 * lists so that exit or exitRelease can close them together.
 */
package com.cn.vallator;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import cn.jpush.android.api.JPushInterface;

import com.cn.vallator.entity.User;
import com.cn.vallator.map.WantMap;
import com.cn.vallator.preference.WantSharePreference;
import com.cn.vallator.thumbnail.ThreadPoolManger;
import com.cn.vallator.ui.release.ReleaseBaseActivity;
import com.cn.vallator.utils.Constant;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import se.emilsjolander.sprinkles.Migration;
import se.emilsjolander.sprinkles.Sprinkles;

public class WantApplication extends Application {
    /**
     * Set at the start of onCreate, so getInstance returns null before the application is created.
     */
    private static WantApplication instance;
    public WantSharePreference mWantShare;
    /**
     * Static and built by createImageLoaderOptions, so it is null until onCreate has run
     * initImageLoader.
     */
    public static DisplayImageOptions options;
    public Tencent mTencent;
    /**
     * exit finishes every activity in this list and skips null entries.
     */
    public ArrayList<WantBaseActivity> listActivity;
    public ArrayList<ReleaseBaseActivity> listRelease;
    public String birthday;
    public String gender;
    public String nickName;
    public String photoUrl;
    public String address;
    /**
     * Filled from the server's userData when the registration check succeeds in LoginActivity or
     * WelcomeActivity.
     */
    public User mine;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Creates the base directory before its .Bitmap subfolder is emptied. If that subfolder is
        // missing, delete only tries to remove the path and ignores the result.
        initCacheDir();
        delete(Constant.IMAGE_SAVE + "/.Bitmap/");
        initFresco();
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        ThreadPoolManger.getInstance();
        mWantShare = WantSharePreference
                .getInstance(getApplicationContext());
        // The single Tencent client that LoginActivity uses for login, the session check and the
        // open id.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        Sprinkles sprinkles = Sprinkles.init(getApplicationContext());
        // Registers the migration on the Sprinkles instance right after init.
        initSprinkles(sprinkles);
        listActivity = new ArrayList<WantBaseActivity>();
        listRelease = new ArrayList<ReleaseBaseActivity>();
        initImageLoader(getApplicationContext());
    }

    private void initImageLoader(Context context) {
        StorageUtils.getOwnCacheDirectory(this, Constant.IMAGE_SAVE);
        // A 30 * 1024 * 1024 cache is 31,457,280 bytes. NORM_PRIORITY - 2 is 5 - 2 = 3. With LIFO,
        // the most recently requested image loads first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800) // max width, max height，即保存的每个缓存文件的最大长宽
                .threadPoolSize(10) // 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(30 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(context, 5000, 3000)) // connectTimeout (5 s), readTimeout (3 s)
                .writeDebugLogs() // Remove for release app
                .build();
        // Must run before any ImageLoader display call. The shared options are built right after.
        ImageLoader.getInstance().init(config);
        createImageLoaderOptions();
    }

    private void createImageLoaderOptions() {
        // With RGB_565 each pixel takes 2 bytes instead of 4, so a 480x800 bitmap needs 480 * 800
        // * 2 = 768,000 bytes.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.image_loading) // 设置图片在下载期间显示的图片
                .showImageOnFail(R.mipmap.image_load_false) // 设置图片加载/解码过程中错误时候显示的图片
                .showImageForEmptyUri(R.mipmap.image_load_false)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build(); // 创建配置过的DisplayImageOption对象
    }


    /**
     * The match is case-sensitive, so "a.jpg" is accepted and "a.JPG" is rejected.
     */
    class PictureFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String filename) {
            if (filename.endsWith(".jpg") || filename.endsWith(".jpeg")) {
                return true;
            } else {
                return false;
            }
        }


    }

    /**
     * Empties strPath recursively. Each subdirectory is emptied by a recursive call and then
     * removed by file.delete. strPath itself is kept when it can be listed. When listFiles returns
     * null, because the path is missing or not a directory, dir.delete is tried instead. Results
     * of delete are ignored.
     */
    private void delete(String strPath) {
        File dir = new File(strPath);
        File[] files = dir.listFiles();
        if (files == null) {
            if (dir.delete()) {
            }
        } else {
            for (File file : files) {
                if (file.isDirectory()) {
                    delete(file.getPath());
                }
                file.delete();
            }
        }
    }

    private void initFresco() {
        Fresco.initialize(this);
    }

    public void initCacheDir() {
        File cacheDir = new File(Constant.IMAGE_SAVE);
        if (!cacheDir.exists()) {
            // mkdirs also creates any missing parent directories.
            cacheDir.mkdirs();
        }
    }

    public static WantApplication getInstance() {
        return instance;
    }


    private void initSprinkles(Sprinkles sprinkles) {
        sprinkles.addMigration(new Migration() {

            @Override
            protected void onPreMigrate() {
            }

            //创建发布、发现和标签表
            @Override
            protected void doMigration(SQLiteDatabase db) {
                // The Discover and Tag rows store plain text ids (release_id, release_image_id)
                // with no foreign keys, so the schema does not tie them to rows in Releases.
                db.execSQL("CREATE TABLE Releases (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "release_id TEXT," +
                        "release_user_id TEXT," +
                        "release_user_photo TEXT," +
                        "img_url TEXT," +
                        "nick_name TEXT," +
                        "title TEXT TEXT," +
                        "address_name TEXT," +
                        "lat DOUBLE," +
                        "lng DOUBLE," +
                        "praise_count INTEGER," +
                        "comment_count INTEGER," +
                        "create_time INTEGER," +
                        "is_mine_praise INTEGER," +
                        "release_city_code TEXT," +
                        "district_code TEXT," +
                        "geo_code TEXT," +
                        "bitmap_width INTEGER," +
                        "bitmap_height INTEGER)");
                db.execSQL("CREATE TABLE Discover (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "discover_id TEXT," +
                        "discover_img_url TEXT," +
                        "discover_tab_name TEXT," +
                        "release_id TEXT)");
                db.execSQL("CREATE TABLE Tag (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "tag_id TEXT," +
                        "release_image_id TEXT," +
                        "content TEXT," +
                        "point_x DOUBLE," +
                        "point_y DOUBLE," +
                        "direct INTEGER)");
            }

            @Override
            protected void onPostMigrate() {


            }
        });
    }

    /**
     * WantMap is torn down before the activities finish. The list is then cleared so it holds no
     * finished activities.
     */
    public void exit() {
        WantMap.onDestroy();
        for (WantBaseActivity ba : listActivity) {
            if (null != ba) {
                ba.finish();
            }
        }
        listActivity.clear();
    }

    /**
     * Does the same for the release screens but leaves WantMap untouched.
     */
    public void exitRelease() {
        for (ReleaseBaseActivity ba : listRelease) {
            if (null != ba) {
                ba.finish();
            }
        }
        listRelease.clear();
    }

    private void clearCache() {


        // Deletes on a separate thread so a large directory does not block the caller.
        new Thread() {
            @Override
            public void run() {
                File file = new File(Constant.IMAGE_SAVE);
                deleteFile(file); // 递规的方式删除文件
            }


        }.start();

    }

    /**
     * 删除目录(文件夹)下的文件
     *
     * @param f 被删除的目录或文件
     */
    public void deleteFile(File f) {
        // Walks into directories but deletes only non-directory entries, so the folders themselves
        // are left in place.
        if (f.exists()) { // 判断是否存在

            if (f.isDirectory()) { // 是否是目录
                String[] children = f.list();// 递规的方式删除
                for (String child : children) {
                    deleteFile(new File(f, child));
                }

            } else {
                f.delete(); // 删除文件
            }
        }
    }
}
