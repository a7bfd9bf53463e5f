/*
 * Stand-in for the app's backend server ("bewant", every path under /Want/bewant/), which the app
 * reaches at fixed addresses (WantHttpBase redirects them with the system property want.server).
 * Own code written from the app's callers: a small HTTP server on the JDK's com.sun.net.httpserver
 * that keeps users, releases, tags, praises, comments, favourites, follows and uploaded pictures
 * in memory and computes every reply from them. The pictures are served by this server itself at
 * http://HOST/Want/bewant/files/<id>.jpg. getversion reads the operator's data file
 * (system property want.server.version, default stubs/bewant/server/version.json).
 * Run: java -cp <classes>:<fastjson jar> bewant.server.WantServer 8080
 */
package bewant.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WantServer implements HttpHandler {

    private static final String BASE = "/Want/bewant/";
    private static final String FILES = BASE + "files/";

    /** page sizes the app's screens expect */
    private static final int PAGE_RELEASE_LIST = 10;
    private static final int PAGE_MINE = 18;
    private static final int PAGE_DISCOVER = 24;
    private static final int PAGE_REMIND = 20;
    private static final int PAGE_SEARCH = 20;
    private static final int RECOMMEND_COUNT = 5;

    private final HttpServer server;
    private final ExecutorService executor;

    // data, guarded by this
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final List<JSONObject> releases = new ArrayList<>();
    private final List<JSONObject> tags = new ArrayList<>();
    private final List<JSONObject> praises = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final List<JSONObject> favorites = new ArrayList<>();
    private final List<JSONObject> follows = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1;

    private WantServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on the port (0 = a free port). */
    public static WantServer start(int port) throws IOException {
        return new WantServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        WantServer s = start(port);
        System.out.println("bewant server on port " + s.getPort());
    }

    // ------------------------------------------------------------------ HTTP

    /** One request: its parameters (query, form or multipart text parts) and an uploaded file. */
    private static class Req {
        final Map<String, String> params = new HashMap<>();
        byte[] file;
        String host;

        String get(String key) {
            return params.get(key);
        }

        JSONObject data() {
            String d = params.get("data");
            if (d == null || d.isEmpty()) {
                return new JSONObject();
            }
            return JSON.parseObject(d);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(FILES)) {
                serveFile(ex, path.substring(FILES.length()));
                return;
            }
            if (!path.startsWith(BASE)) {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
                return;
            }
            Req req = readRequest(ex);
            Object reply;
            String body;
            synchronized (this) {
                reply = dispatch(path.substring(BASE.length()), req);
                body = reply instanceof String ? (String) reply : JSON.toJSONString(reply);
            }
            if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            } else if (reply instanceof String) {
                send(ex, 200, "text/plain; charset=utf-8", body);
            } else {
                send(ex, 200, "application/json; charset=utf-8", body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private Object dispatch(String name, Req req) throws IOException {
        switch (name) {
            case "user":
                return user(req);
            case "getversion":
                return version();
            case "getreleaselist":
                return releaseList(req);
            case "getminerelease":
                return mineRelease(req);
            case "discover":
                return discover(req);
            case "detail":
                return detail(req);
            case "comment":
                return comment(req);
            case "praise":
                return praise(req);
            case "favorite":
                return favorite(req);
            case "follow":
                return follow(req);
            case "user_data":
                return userData(req);
            case "remind":
                return remind(req);
            case "search":
                return search(req);
            case "gettags":
                return tagsOf(req.get("imageId"));
            case "release":
                return release(req);
            default:
                return null;
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        int dot = name.indexOf('.');
        String id = dot < 0 ? name : name.substring(0, dot);
        byte[] bytes;
        synchronized (this) {
            bytes = files.get(id);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        boolean png = bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P';
        send(ex, 200, png ? "image/png" : "image/jpeg", bytes);
    }

    private static Req readRequest(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.host = ex.getRequestHeaders().getFirst("Host");
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type, req);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Text parts go to params, a part with a filename is the uploaded file. */
    private static void parseMultipart(byte[] body, String type, Req req) {
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) {
                boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the boundary
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerParam(headers, "name");
            if (headerParam(headers, "filename") != null) {
                req.file = data;
            } else if (name != null) {
                req.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(key + "=")) {
                    return p.substring(key.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject reply(String bizCode) {
        JSONObject json = new JSONObject();
        json.put("bizCode", bizCode);
        return json;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Keeps an uploaded picture and returns the URL this server serves it at. */
    private String keepFile(byte[] bytes, String host) {
        String id = newId();
        files.put(id, bytes);
        return "http://" + host + FILES + id + ".jpg";
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    /** Milliseconds of a time sent as millis, "yyyy-mm-dd hh:mm:ss[.f]" or a Timestamp JSON value. */
    private static Long millis(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        String s = String.valueOf(v).trim();
        if (s.isEmpty() || "null".equals(s)) {
            return null;
        }
        if (s.matches("-?\\d+")) {
            return Long.parseLong(s);
        }
        try {
            return Timestamp.valueOf(s).getTime();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A cut-off time: items created after it are left out; none sent means no cut-off. */
    private static long cutOff(Object v) {
        Long t = millis(v);
        // the app sends times cut to the second: the whole second counts
        return t == null ? Long.MAX_VALUE : t + 999;
    }

    private static long createTime(JSONObject o) {
        Long t = o.getLong("createTime");
        return t == null ? 0 : t;
    }

    private static int page(Object count) {
        Long c = millis(count);
        return c == null || c < 1 ? 1 : c.intValue();
    }

    private static <T> List<T> page(List<T> sorted, int page, int size) {
        int from = (page - 1) * size;
        if (from >= sorted.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(sorted.subList(from, Math.min(sorted.size(), from + size)));
    }

    private static final Comparator<JSONObject> NEWEST_FIRST = new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject a, JSONObject b) {
            return Long.compare(createTime(b), createTime(a));
        }
    };

    private static double distance(double lat1, double lng1, Double lat2, Double lng2) {
        if (lat2 == null || lng2 == null) {
            return Double.MAX_VALUE;
        }
        double r = 6367000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private JSONObject findRelease(String releaseId) {
        for (JSONObject r : releases) {
            if (same(r.get("releseId"), releaseId)) {
                return r;
            }
        }
        return null;
    }

    private int praiseCount(String releaseId) {
        return countOn(praises, releaseId);
    }

    private int commentCount(String releaseId) {
        return countOn(comments, releaseId);
    }

    /** How many of the praises or comments are on that release. */
    private static int countOn(List<JSONObject> items, String releaseId) {
        int n = 0;
        for (JSONObject item : items) {
            if (same(item.get("releaseImageId"), releaseId)) {
                n++;
            }
        }
        return n;
    }

    /** A praise of one of the user's releases by someone else: what praise reminders count and list. */
    private static boolean isPraiseTo(JSONObject p, String userId) {
        return same(p.get("imgUserId"), userId) && !same(p.get("praiseUserId"), userId);
    }

    /**
     * A comment on the user's release or a reply to the user, by someone else: what comment reminders
     * count and list.
     */
    private static boolean isCommentTo(JSONObject c, String userId) {
        boolean toUser = same(c.get("imgUserId"), userId) || same(c.get("replyUserId"), userId);
        return toUser && !same(c.get("commentUserId"), userId);
    }

    private JSONObject findPraise(String userId, String releaseId) {
        for (JSONObject p : praises) {
            if (same(p.get("praiseUserId"), userId) && same(p.get("releaseImageId"), releaseId)) {
                return p;
            }
        }
        return null;
    }

    private String nickName(String userId, String fallback) {
        JSONObject u = users.get(userId);
        if (u != null && u.getString("nickName") != null) {
            return u.getString("nickName");
        }
        return str(fallback);
    }

    private String userPhoto(String userId, String fallback) {
        JSONObject u = users.get(userId);
        if (u != null && u.getString("userPhoto") != null) {
            return u.getString("userPhoto");
        }
        return str(fallback);
    }

    /** A release in the keys WantReleaseLocal.parse and NewreleaseId read. */
    private JSONObject releaseJson(JSONObject r, String viewerId) {
        String id = r.getString("releseId");
        String owner = r.getString("releaseUserId");
        JSONObject json = new JSONObject();
        json.put("releseId", id);
        json.put("releaseUserId", owner);
        json.put("userPhoto", userPhoto(owner, r.getString("releaseUserPhoto")));
        json.put("nickName", nickName(owner, r.getString("releaseNickName")));
        json.put("releaseImgurl", r.getString("releaseImgurl"));
        json.put("title", str(r.get("title")));
        json.put("addressName", str(r.get("addressName")));
        json.put("address", str(r.get("address")));
        json.put("lat", r.getDouble("lat"));
        json.put("lng", r.getDouble("lng"));
        json.put("praiseCount", praiseCount(id));
        json.put("commentCount", commentCount(id));
        json.put("isMyPraise", findPraise(viewerId, id) == null ? 0 : 1);
        json.put("createTime", createTime(r));
        json.put("cityCode", r.getString("cityCode"));
        json.put("districtCode", r.getString("districtCode"));
        json.put("geohashCode", r.getString("geohashCode"));
        json.put("bitmapWidth", r.getInteger("bitmapWidth") == null ? 0 : r.getInteger("bitmapWidth"));
        json.put("bitmapHeight", r.getInteger("bitmapHeight") == null ? 0 : r.getInteger("bitmapHeight"));
        json.put("x", r.getDouble("x"));
        json.put("y", r.getDouble("y"));
        json.put("z", r.getDouble("z"));
        return json;
    }

    private JSONArray releasesJson(List<JSONObject> list, String viewerId) {
        JSONArray array = new JSONArray();
        for (JSONObject r : list) {
            array.add(releaseJson(r, viewerId));
        }
        return array;
    }

    /** The user's releases created up to the cut-off, newest first. */
    private List<JSONObject> releasesOf(String userId, long cutOff) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : releasesUntil(cutOff)) {
            if (same(r.get("releaseUserId"), userId)) {
                list.add(r);
            }
        }
        list.sort(NEWEST_FIRST);
        return list;
    }

    /** Releases created up to the cut-off. */
    private List<JSONObject> releasesUntil(long cutOff) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : releases) {
            if (createTime(r) <= cutOff) {
                list.add(r);
            }
        }
        return list;
    }

    private String imgUrl(String releaseId) {
        JSONObject r = findRelease(releaseId);
        return r == null ? "" : str(r.get("releaseImgurl"));
    }

    /** A praise in PraiseviewId's keys. */
    private JSONObject praiseJson(JSONObject p) {
        JSONObject json = new JSONObject();
        json.put("id", p.getInteger("id"));
        json.put("praiseId", p.getString("praiseId"));
        json.put("praiseUserId", p.getString("praiseUserId"));
        json.put("releaseImageId", p.getString("releaseImageId"));
        json.put("imgUserId", p.getString("imgUserId"));
        json.put("isCheck", p.getInteger("isCheck"));
        json.put("createTime", createTime(p));
        json.put("nickName", nickName(p.getString("praiseUserId"), null));
        json.put("userPhoto", userPhoto(p.getString("praiseUserId"), null));
        json.put("imgUrl", imgUrl(p.getString("releaseImageId")));
        return json;
    }

    /** A comment in CommentviewId's keys; replyUserId and replyUserName are empty for a comment. */
    private JSONObject commentJson(JSONObject c) {
        JSONObject json = new JSONObject();
        String replyId = c.getString("replyUserId");
        boolean isReply = replyId != null && !replyId.isEmpty() && !"a".equals(replyId);
        json.put("commentId", c.getString("commentId"));
        json.put("commentUserId", c.getString("commentUserId"));
        json.put("releaseImageId", c.getString("releaseImageId"));
        json.put("content", str(c.get("content")));
        json.put("isCheck", c.getInteger("isCheck"));
        json.put("createTime", createTime(c));
        json.put("replyUserId", isReply ? replyId : "");
        json.put("replyUserName", isReply ? nickName(replyId, null) : "");
        json.put("nickName", nickName(c.getString("commentUserId"), null));
        json.put("userPhoto", userPhoto(c.getString("commentUserId"), null));
        json.put("imgUrl", imgUrl(c.getString("releaseImageId")));
        return json;
    }

    private JSONArray tagsOf(String releaseId) {
        JSONArray array = new JSONArray();
        for (JSONObject t : tags) {
            if (same(t.get("releaseImageId"), releaseId)) {
                array.add(t);
            }
        }
        return array;
    }

    // ------------------------------------------------------------------ calls

    /**
     * 1002 userId: the user (state success + userData) or state fail; 1004 data(MineBean) +
     * user_id: the user's profile and three latest releases + isFollow; a multipart upload
     * (userId + file): the user's new photo; any other bizCode with data (a User): registers or
     * updates that user.
     */
    private Object user(Req req) {
        String bizCode = req.get("bizCode");
        JSONObject json = reply(bizCode);
        if (req.file != null) {
            JSONObject u = users.get(req.get("userId"));
            if (u == null) {
                json.put("state", "fail");
            } else {
                u.put("userPhoto", keepFile(req.file, req.host));
                json.put("state", "success");
                json.put("userData", u);
            }
        } else if ("1002".equals(bizCode)) {
            JSONObject u = users.get(req.get("userId"));
            if (u == null) {
                json.put("state", "fail");
            } else {
                json.put("state", "success");
                json.put("userData", u);
            }
        } else if ("1004".equals(bizCode)) {
            String userId = req.data().getString("userId");
            String viewer = req.get("user_id");
            JSONObject u = users.get(userId);
            if (u == null) {
                json.put("state", "fail");
            } else {
                JSONObject data = new JSONObject();
                data.put("user", u);
                data.put("listRelease", releasesJson(page(releasesOf(userId, Long.MAX_VALUE), 1, 3), viewer));
                json.put("state", "success");
                json.put("data", data);
                json.put("isFollow", findFollow(viewer, userId) == null ? 0 : 1);
            }
        } else {
            JSONObject data = req.data();
            String userId = data.getString("userId");
            if (userId == null || userId.isEmpty()) {
                json.put("state", "fail");
            } else {
                JSONObject u = users.get(userId);
                if (u == null) {
                    u = new JSONObject();
                    users.put(userId, u);
                }
                u.putAll(data);
                json.put("state", "success");
                json.put("userData", u);
            }
        }
        return json;
    }

    /** versionCode, url, content (parts joined by "_") and force from the operator's file. */
    private Object version() throws IOException {
        Path file = Paths.get(System.getProperty("want.server.version", "stubs/bewant/server/version.json"));
        JSONObject json = new JSONObject();
        JSONObject v = Files.exists(file)
                ? JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
                : new JSONObject();
        Object content = v.get("content");
        if (content instanceof JSONArray) {
            StringBuilder sb = new StringBuilder();
            for (Object part : (JSONArray) content) {
                if (sb.length() > 0) {
                    sb.append('_');
                }
                sb.append(part);
            }
            content = sb.toString();
        }
        json.put("versionCode", v.getInteger("versionCode") == null ? 0 : v.getInteger("versionCode"));
        json.put("url", str(v.get("url")));
        json.put("content", str(content));
        json.put("force", v.getInteger("force") == null ? 0 : v.getInteger("force"));
        return json;
    }

    /**
     * The release feed: end_date (cut-off), count (page), lat, lng; bizCode 1001 orders by time,
     * none by distance. A bare JSON array.
     */
    private Object releaseList(Req req) {
        List<JSONObject> list = releasesUntil(cutOff(req.get("end_date")));
        if ("1001".equals(req.get("bizCode"))) {
            list.sort(NEWEST_FIRST);
        } else {
            sortByDistance(list, dbl(req.get("lat")), dbl(req.get("lng")));
        }
        return releasesJson(page(list, page(req.get("count")), PAGE_RELEASE_LIST), null);
    }

    private static void sortByDistance(List<JSONObject> list, final double lat, final double lng) {
        list.sort(new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(distance(lat, lng, a.getDouble("lat"), a.getDouble("lng")),
                        distance(lat, lng, b.getDouble("lat"), b.getDouble("lng")));
            }
        });
    }

    /** data(MineBean): that user's releases, newest first, 18 a page; echoes data's bizCode. */
    private Object mineRelease(Req req) {
        JSONObject bean = req.data();
        String userId = bean.getString("userId");
        List<JSONObject> list = releasesOf(userId, cutOff(bean.get("createTime")));
        JSONObject json = reply(bean.getString("bizCode"));
        json.put("data", releasesJson(page(list, page(bean.get("count")), PAGE_MINE), userId));
        return json;
    }

    /**
     * 1001|1002 data(DiscoverBean): releases by praise, time, distance or comment, 24 a page;
     * 1003: the most praised releases for the banner.
     */
    private Object discover(Req req) {
        String bizCode = req.get("bizCode");
        JSONObject json = reply(bizCode);
        if ("1003".equals(bizCode)) {
            List<JSONObject> list = new ArrayList<>(releases);
            list.sort(NEWEST_FIRST);
            list.sort(byCount(true));
            json.put("data", releasesJson(page(list, 1, RECOMMEND_COUNT), null));
            return json;
        }
        JSONObject bean = req.data();
        List<JSONObject> list = releasesUntil(cutOff(bean.get("end_time")));
        list.sort(NEWEST_FIRST);
        String type = bean.getString("type");
        if ("praise".equals(type)) {
            list.sort(byCount(true));
        } else if ("comment".equals(type)) {
            list.sort(byCount(false));
        } else if ("distance".equals(type)) {
            sortByDistance(list, bean.getDoubleValue("lat"), bean.getDoubleValue("lng"));
        }
        json.put("data", releasesJson(page(list, page(bean.get("count")), PAGE_DISCOVER), null));
        return json;
    }

    /** Most praises (or comments) first; stable, so equal counts keep the order before. */
    private Comparator<JSONObject> byCount(final boolean praise) {
        return new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                String ia = a.getString("releseId");
                String ib = b.getString("releseId");
                return praise ? Integer.compare(praiseCount(ib), praiseCount(ia))
                        : Integer.compare(commentCount(ib), commentCount(ia));
            }
        };
    }

    /** 1011 user_id, release_id: the release, its praises, comments and tags, is_favorite. */
    private Object detail(Req req) {
        JSONObject json = reply(req.get("bizCode"));
        String releaseId = req.get("release_id");
        String userId = req.get("user_id");
        JSONObject r = findRelease(releaseId);
        JSONArray praiseArray = new JSONArray();
        JSONArray commentArray = new JSONArray();
        if (r == null) {
            json.put("state", "fail");
        } else {
            json.put("state", "success");
            json.put("release", releaseJson(r, userId));
            for (JSONObject p : praises) {
                if (same(p.get("releaseImageId"), releaseId)) {
                    praiseArray.add(praiseJson(p));
                }
            }
            for (JSONObject c : comments) {
                if (same(c.get("releaseImageId"), releaseId)) {
                    commentArray.add(commentJson(c));
                }
            }
        }
        json.put("praise", praiseArray);
        json.put("comment", commentArray);
        json.put("tags", tagsOf(releaseId));
        json.put("is_favorite", findFavorite(userId, releaseId) == null ? 0 : 1);
        return json;
    }

    /**
     * 1003 data(Comment): a new comment (state success + commentId); 1005 commentId: deletes it;
     * 1002|1004 data(MineBean): comments on / replies to that user, 20 a page, then seen.
     */
    private Object comment(Req req) {
        String bizCode = req.get("bizCode");
        JSONObject json = reply(bizCode);
        if ("1003".equals(bizCode)) {
            JSONObject c = req.data();
            JSONObject r = findRelease(c.getString("releaseImageId"));
            if (r == null || c.getString("commentUserId") == null) {
                json.put("state", "fail");
                return json;
            }
            if (c.getString("commentId") == null) {
                c.put("commentId", newId());
            }
            Long time = millis(c.get("createTime"));
            c.put("createTime", time == null ? System.currentTimeMillis() : time);
            c.put("isCheck", 0);
            comments.add(c);
            json.put("state", "success");
            json.put("commentId", c.getString("commentId"));
        } else if ("1005".equals(bizCode)) {
            String commentId = req.get("commentId");
            boolean removed = false;
            for (Iterator<JSONObject> it = comments.iterator(); it.hasNext(); ) {
                if (same(it.next().get("commentId"), commentId)) {
                    it.remove();
                    removed = true;
                }
            }
            json.put("state", removed ? "success" : "fail");
            json.put("commentId", commentId);
        } else if ("1002".equals(bizCode) || "1004".equals(bizCode)) {
            JSONObject bean = req.data();
            String userId = bean.getString("userId");
            long cutOff = cutOff(bean.get("createTime"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : comments) {
                if (isCommentTo(c, userId) && createTime(c) <= cutOff) {
                    list.add(c);
                }
            }
            list.sort(NEWEST_FIRST);
            JSONArray array = new JSONArray();
            for (JSONObject c : page(list, page(bean.get("count")), PAGE_REMIND)) {
                array.add(commentJson(c));
                c.put("isCheck", 1);
            }
            json.put("data", array);
        }
        return json;
    }

    /**
     * 9999 data(Praise) + position: adds or removes that user's praise (state add|remove,
     * position echoed); 1002|1004 data(MineBean): praises of that user's releases, 20 a page, then
     * seen.
     */
    private Object praise(Req req) {
        String bizCode = req.get("bizCode");
        JSONObject json = reply(bizCode);
        if ("9999".equals(bizCode)) {
            JSONObject p = req.data();
            String userId = p.getString("praiseUserId");
            String releaseId = p.getString("releaseImageId");
            JSONObject r = findRelease(releaseId);
            json.put("position", req.get("position"));
            if (r == null || userId == null) {
                json.put("state", "fail");
                return json;
            }
            JSONObject old = findPraise(userId, releaseId);
            if (old != null) {
                praises.remove(old);
                json.put("state", "remove");
            } else {
                if (p.getString("praiseId") == null) {
                    p.put("praiseId", newId());
                }
                Long time = millis(p.get("createTime"));
                p.put("createTime", time == null ? System.currentTimeMillis() : time);
                p.put("imgUserId", r.getString("releaseUserId"));
                p.put("isCheck", 0);
                p.put("id", nextId++);
                praises.add(p);
                json.put("state", "add");
            }
        } else if ("1002".equals(bizCode) || "1004".equals(bizCode)) {
            JSONObject bean = req.data();
            String userId = bean.getString("userId");
            long cutOff = cutOff(bean.get("createTime"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject p : praises) {
                if (isPraiseTo(p, userId) && createTime(p) <= cutOff) {
                    list.add(p);
                }
            }
            list.sort(NEWEST_FIRST);
            JSONArray array = new JSONArray();
            for (JSONObject p : page(list, page(bean.get("count")), PAGE_REMIND)) {
                array.add(praiseJson(p));
                p.put("isCheck", 1);
            }
            json.put("data", array);
        }
        return json;
    }

    private JSONObject findFavorite(String userId, String releaseId) {
        for (JSONObject f : favorites) {
            if (same(f.get("favoriteUserId"), userId) && same(f.get("releaseImageId"), releaseId)) {
                return f;
            }
        }
        return null;
    }

    /** 1006 data(Favorite): adds; 1008 user_id, release_id: removes. result 0 when done. */
    private Object favorite(Req req) {
        String bizCode = req.get("bizCode");
        JSONObject json = reply(bizCode);
        int result = 1;
        if ("1006".equals(bizCode)) {
            JSONObject f = req.data();
            String userId = f.getString("favoriteUserId");
            String releaseId = f.getString("releaseImageId");
            if (userId != null && findRelease(releaseId) != null) {
                if (findFavorite(userId, releaseId) == null) {
                    favorites.add(f);
                }
                result = 0;
            }
        } else if ("1008".equals(bizCode)) {
            JSONObject f = findFavorite(req.get("user_id"), req.get("release_id"));
            if (f != null) {
                favorites.remove(f);
            }
            result = 0;
        }
        json.put("result", result);
        return json;
    }

    private JSONObject findFollow(String userId, String followUserId) {
        for (JSONObject f : follows) {
            if (same(f.get("userId"), userId) && same(f.get("followUserId"), followUserId)) {
                return f;
            }
        }
        return null;
    }

    /** 1002 data(Follow): follows; 1003 user_id, follow_user_id: unfollows. result 0 when done. */
    private Object follow(Req req) {
        String bizCode = req.get("bizCode");
        JSONObject json = reply(bizCode);
        int result = 1;
        if ("1002".equals(bizCode)) {
            JSONObject f = req.data();
            String userId = f.getString("userId");
            String followUserId = f.getString("followUserId");
            if (userId != null && followUserId != null && !userId.equals(followUserId)) {
                if (findFollow(userId, followUserId) == null) {
                    follows.add(f);
                }
                result = 0;
            }
        } else if ("1003".equals(bizCode)) {
            JSONObject f = findFollow(req.get("user_id"), req.get("follow_user_id"));
            if (f != null) {
                follows.remove(f);
            }
            result = 0;
        }
        json.put("result", result);
        return json;
    }

    /** 1005 user_id: favoriteCount, followCount, fanceCount. */
    private Object userData(Req req) {
        String userId = req.get("user_id");
        int favorite = 0;
        int follow = 0;
        int fance = 0;
        for (JSONObject f : favorites) {
            if (same(f.get("favoriteUserId"), userId)) {
                favorite++;
            }
        }
        for (JSONObject f : follows) {
            if (same(f.get("userId"), userId)) {
                follow++;
            }
            if (same(f.get("followUserId"), userId)) {
                fance++;
            }
        }
        JSONObject data = new JSONObject();
        data.put("favoriteCount", favorite);
        data.put("followCount", follow);
        data.put("fanceCount", fance);
        JSONObject json = reply(req.get("bizCode"));
        json.put("data", data);
        return json;
    }

    /** 1001 userId: how many praises and comments to that user are not yet seen. */
    private Object remind(Req req) {
        String userId = req.get("userId");
        int praise = 0;
        int comment = 0;
        for (JSONObject p : praises) {
            if (isPraiseTo(p, userId) && p.getIntValue("isCheck") == 0) {
                praise++;
            }
        }
        for (JSONObject c : comments) {
            if (isCommentTo(c, userId) && c.getIntValue("isCheck") == 0) {
                comment++;
            }
        }
        JSONObject data = new JSONObject();
        data.put("isHasNewPraise", praise);
        data.put("isHasNewComment", comment);
        JSONObject json = reply(req.get("bizCode"));
        json.put("data", data);
        return json;
    }

    private String tagText(String releaseId) {
        StringBuilder sb = new StringBuilder();
        for (Object t : tagsOf(releaseId)) {
            if (sb.length() > 0) {
                sb.append("<-->");
            }
            sb.append(str(((JSONObject) t).get("content")));
        }
        return sb.toString();
    }

    /** 1001|1002 data(SearchBean): releases whose nick name, title, tags or address hold the key. */
    private Object search(Req req) {
        JSONObject bean = req.data();
        String key = str(bean.get("key"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : releasesUntil(cutOff(bean.get("createTime")))) {
            String id = r.getString("releseId");
            String owner = r.getString("releaseUserId");
            String[] texts = {nickName(owner, r.getString("releaseNickName")), str(r.get("title")),
                    tagText(id), str(r.get("addressName")), str(r.get("address"))};
            for (String text : texts) {
                if (!key.isEmpty() && text.contains(key)) {
                    list.add(r);
                    break;
                }
            }
        }
        list.sort(NEWEST_FIRST);
        JSONArray array = new JSONArray();
        for (JSONObject r : page(list, page(bean.get("count")), PAGE_SEARCH)) {
            String id = r.getString("releseId");
            JSONObject s = new JSONObject();
            s.put("releseId", id);
            s.put("releaseImgurl", r.getString("releaseImgurl"));
            s.put("nickName", nickName(r.getString("releaseUserId"), r.getString("releaseNickName")));
            s.put("title", str(r.get("title")));
            s.put("tagText", tagText(id));
            s.put("addressName", str(r.get("addressName")));
            array.add(s);
        }
        JSONObject json = reply(req.get("bizCode"));
        json.put("data", array);
        return json;
    }

    /**
     * Multipart release (WantReleaseNetwork JSON), tags (array of Tag JSON) and the picture: keeps
     * the picture, stores the release with the picture's URL and its tags. Replies 保存成功.
     */
    private Object release(Req req) {
        String text = req.get("release");
        if (text == null || req.file == null) {
            return "保存失败";
        }
        JSONObject r = JSON.parseObject(text);
        String id = r.getString("releseId");
        if (id == null || id.isEmpty() || findRelease(id) != null) {
            id = newId();
            r.put("releseId", id);
        }
        Long time = millis(r.get("createTime"));
        r.put("createTime", time == null ? System.currentTimeMillis() : time);
        r.put("releaseImgurl", keepFile(req.file, req.host));
        // the counts follow the stored praises and comments
        r.remove("praiseCount");
        r.remove("commentCount");
        releases.add(r);
        String tagJson = req.get("tags");
        if (tagJson != null && !tagJson.isEmpty()) {
            JSONArray array = JSON.parseArray(tagJson);
            for (int i = 0; i < array.size(); i++) {
                JSONObject t = array.getJSONObject(i);
                t.put("releaseImageId", id);
                if (t.getString("tagId") == null) {
                    t.put("tagId", newId());
                }
                tags.add(t);
            }
        }
        return "保存成功";
    }
}
