/*
 * Static helpers send GET, form POST and multipart requests through one shared OkHttpClient, and
 * every url first passes through getServerUrl. The synchronous calls return the body as a string
 * and throw IOException on a non-2xx code. They block, so they must run off the main thread. The
 * asynchronous calls either use a JsonCallback, which parses the body with fastjson and posts
 * success or fail to the main looper, or pass a raw OkHttp Callback straight through.
 */
package com.cn.vallator.model;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.entity.WantValue;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 访问服务器：所有请求共用一个OkHttpClient。
 * When the system property want.server (for example http://127.0.0.1:8080) is set, it replaces the
 * scheme, host and port of every url; otherwise the url is used as it is.
 */
public class WantHttpBase {

    /**
     * One client for all calls, so every request shares its connection pool and settings.
     */
    private static final OkHttpClient mClient = new OkHttpClient();

    /**
     * Generic binary type, so the file is sent as raw bytes with no declared format.
     */
    private static final MediaType MEDIA_TYPE_FILE = MediaType.parse("application/octet-stream");

    /**
     * 同步GET，返回服务器的内容
     */
    public static String getStringFromServer(String url) throws IOException {
        Request request = new Request.Builder().url(getServerUrl(url)).build();
        // Blocks until the response arrives; on Android a network call on the main thread fails.
        return getBody(mClient.newCall(request).execute());
    }

    /**
     * 异步GET，结果在主线程交给回调
     */
    public static void getStringFromServer(String url, NetworkRequstCallBack callBack) throws IOException {
        Request request = new Request.Builder().url(getServerUrl(url)).build();
        // Returns at once; the result reaches callBack later on the main thread.
        mClient.newCall(request).enqueue(new JsonCallback(callBack));
    }

    /**
     * 异步POST表单，结果在主线程交给回调
     */
    public static void getStringFromServer(String url, Map<String, Object> map, NetworkRequstCallBack callBack) throws IOException {
        mClient.newCall(getPostRequest(url, map)).enqueue(new JsonCallback(callBack));
    }

    /**
     * 异步POST表单，原始的Response在OkHttp的线程交给callback
     */
    public static void getStringFromServer(String url, Map<String, Object> map, Callback callback) throws IOException {
        // Here callback runs on OkHttp's worker thread, so it must not touch views directly.
        mClient.newCall(getPostRequest(url, map)).enqueue(callback);
    }

    /**
     * 同步上传文件：每个WantValue一个表单字段，文件的字段名为file
     */
    public static String uploadFiles(String url, List<WantValue> values, File file) throws IOException {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        // The fields are added before the file part, so they come first in the body; a null values
        // list throws NullPointerException.
        for (WantValue value : values) {
            builder.addFormDataPart(value.getKey(), value.getValue());
        }
        // file.getName() becomes the part's filename, and the whole file is the body of the part.
        builder.addFormDataPart("file", file.getName(), RequestBody.create(MEDIA_TYPE_FILE, file));
        Request request = new Request.Builder().url(getServerUrl(url)).post(builder.build()).build();
        return getBody(mClient.newCall(request).execute());
    }

    private static Request getPostRequest(String url, Map<String, Object> map) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // String.valueOf turns numbers into their text, so 2 becomes "2", and turns a null
            // value into the text "null".
            builder.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return new Request.Builder().url(getServerUrl(url)).post(builder.build()).build();
    }

    private static String getBody(Response response) throws IOException {
        // Closing the unread body on failure releases the connection before the exception is
        // thrown.
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Unexpected code " + response.code());
        }
        // string() reads the whole body into memory and closes it.
        return response.body().string();
    }

    /**
     * http://203.0.113.1/Want/bewant/user with want.server=http://127.0.0.1:8080 gives
     * http://127.0.0.1:8080/Want/bewant/user.
     */
    private static String getServerUrl(String url) {
        String server = System.getProperty("want.server");
        // With the property unset or empty, the url is returned unchanged.
        if (server == null || server.length() == 0) {
            return url;
        }
        // Drops one trailing slash so the joined url has a single slash before the path.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int start = url.indexOf("://");
        int path = url.indexOf('/', start < 0 ? 0 : start + 3);
        return path < 0 ? server : server + url.substring(path);
    }

    /**
     * Reads the body as a JSON object and reports on the main thread.
     */
    private static class JsonCallback implements Callback {
        /**
         * Receives the parsed result; both of its methods are called only on the main thread.
         */
        private final NetworkRequstCallBack mCallBack;

        JsonCallback(NetworkRequstCallBack callBack) {
            mCallBack = callBack;
        }

        @Override
        public void onFailure(final Request request, IOException e) {
            // Network errors such as a timeout or a refused connection arrive here.
            e.printStackTrace();
            // Only the request reaches the callback; the exception is printed but not passed on.
            postFail(request);
        }

        @Override
        public void onResponse(Response response) throws IOException {
            // A read error, a non-2xx code and malformed JSON are all caught and leave json null,
            // so each of them ends in fail.
            JSONObject json = null;
            try {
                String body = getBody(response);
                json = JSON.parseObject(body);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
            if (json == null) {
                postFail(response.request());
                return;
            }
            final JSONObject result = json;
            // The handler is bound to the main looper, so success runs on the UI thread and may
            // update views.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // bizCode and data are read as strings, and an absent key gives null; a data
                    // value that is an object or array arrives as its JSON text.
                    mCallBack.success(result.getString("bizCode"), result, result.getString("data"));
                }
            });
        }

        /**
         * The request is captured by the posted Runnable, so fail also runs on the main thread.
         */
        private void postFail(final Request request) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.fail(request);
                }
            });
        }
    }
}
