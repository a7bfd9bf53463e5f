package com.cn.vallator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.entity.User;
import com.cn.vallator.map.WantMap;
import com.cn.vallator.preference.WantSharePreference;
import com.cn.vallator.ui.release.TagView;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import bewant.server.WantServer;

/**
 * Runs each test against its own server stand-in on a free port (want.server points the app at it), and clears
 * the statics that outlive Robolectric's per-test application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WantTestCase {
    protected static final byte[] PICTURE = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
    protected WantServer server;
    protected WantApplication app;

    @Before
    public void startServer() throws IOException {
        server = WantServer.start(0);
        System.setProperty("want.server", "http://127.0.0.1:" + server.getPort());
        app = (WantApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        System.clearProperty("want.server");
        setStatic(WantSharePreference.class, "wantPreference", null);
        setStatic(WantMap.class, "instance", null);
        WantMap.geoLat = 0;
        WantMap.geoLng = 0;
    }

    /** A private field of the object, read as the tests look into a screen. */
    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The tag views on the picture of the publish or detail screen. */
    protected static List<TagView> tags(Activity activity) {
        List<TagView> list = new ArrayList<>();
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.at_image_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof TagView) {
                list.add((TagView) layout.getChildAt(i));
            }
        }
        return list;
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Gives the device a location fix. */
    protected void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Runs the main looper (and lets the network threads work) until the condition holds, for 10 s at most. */
    protected void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like await, once a refresh header scrolls: it re-posts itself without delay, so each step moves the clock a frame. */
    protected void awaitFrames(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int i = 0; i < 50 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            Thread.sleep(5);
        }
    }

    /** Lets the pending network calls and main-thread work finish. */
    protected void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** A form POST to the server stand-in, as the app sends it; the reply parsed. */
    protected JSONObject post(String path, Map<String, ?> form) throws IOException {
        FormEncodingBuilder body = new FormEncodingBuilder();
        for (Map.Entry<String, ?> e : form.entrySet()) {
            body.add(e.getKey(), String.valueOf(e.getValue()));
        }
        return JSON.parseObject(call(path, body.build()));
    }

    private String call(String path, RequestBody body) throws IOException {
        String url = "http://127.0.0.1:" + server.getPort() + "/Want/bewant/" + path;
        return new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute().body().string();
    }

    /** The user praises the release, as the app's praise toggle sends it. */
    protected void praise(String userId, String releaseId) throws IOException {
        post("praise", Map.of("bizCode", "9999", "position", "0",
                "data", "{\"praiseUserId\":\"" + userId + "\",\"releaseImageId\":\"" + releaseId + "\"}"));
    }

    /** The user comments on the owner's release, as the detail screen sends it. */
    protected void comment(String userId, String releaseId, String owner, String content) throws IOException {
        JSONObject c = new JSONObject();
        c.put("commentUserId", userId);
        c.put("releaseImageId", releaseId);
        c.put("imgUserId", owner);
        c.put("content", content);
        post("comment", Map.of("bizCode", "1003", "data", c.toJSONString()));
    }

    /** Registers a user on the server as FastRegisterActivity does. */
    protected User register(String userId, String nickName) throws IOException {
        User user = new User();
        user.setUserId(userId);
        user.setNickName(nickName);
        user.setUserPhoto("http://127.0.0.1/photo.jpg");
        user.setSex("男");
        user.setAddress("北京");
        post("user", Map.of("bizCode", "1001", "data", JSON.toJSONString(user)));
        return user;
    }

    /** Registers the user and makes it the signed-in one, as LoginActivity leaves the app. */
    protected User signIn(String userId, String nickName) throws IOException {
        app.mine = register(userId, nickName);
        app.nickName = nickName;
        app.photoUrl = app.mine.getUserPhoto();
        app.mWantShare.setUserId(userId);
        return app.mine;
    }

    /** Publishes a release with tags through the multipart upload PreImageViewActivity makes; returns its id. */
    protected String publish(String userId, String title, double lat, double lng, String... tags) throws IOException {
        JSONObject release = new JSONObject();
        release.put("releaseUserId", userId);
        release.put("title", title);
        release.put("addressName", title + "的地址");
        release.put("lat", lat);
        release.put("lng", lng);
        release.put("bitmapWidth", 720);
        release.put("bitmapHeight", 720);
        com.alibaba.fastjson.JSONArray tagArray = new com.alibaba.fastjson.JSONArray();
        for (String tag : tags) {
            JSONObject t = new JSONObject();
            t.put("content", tag);
            t.put("pointX", 0.5);
            t.put("pointY", 0.5);
            t.put("direct", 0);
            tagArray.add(t);
        }
        call("release", new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("release", release.toJSONString())
                .addFormDataPart("tags", tagArray.toJSONString())
                .addFormDataPart("file", "p.jpg", RequestBody.create(MediaType.parse("image/jpeg"), PICTURE))
                .build());
        JSONObject list = post("getminerelease", Map.of("data",
                "{\"bizCode\":1001,\"userId\":\"" + userId + "\",\"count\":1}"));
        return list.getJSONArray("data").getJSONObject(0).getString("releseId");
    }
}
