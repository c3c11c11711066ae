// Replacement for the app's servers, for tests and the start run: the home screens' endpoints (the recommended video feed, its likes and bullet comments, the traffic-jam reports of an area and of a road, the shop's sign-in), state in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Videos and traffic-jam reports are put in by tests (devices upload them; that upload is not the
 * home screens' part) with the account that made them; the answers name that account's current
 * nickname and head picture. Report positions are held as the devices send them (GPS, WGS84); the
 * area asked for is in the map's coordinates (BD09), so each report is converted before it is
 * compared with the area. Lists run newest first.
 */
public final class HomeEndpoints implements Backend.Endpoints {
    private static final HomeEndpoints INSTANCE = new HomeEndpoints();

    private static final class Video {
        long mid;
        String accountID;
        String murl;
        long mtime;
        int muse;
        String roadName;
        int speed;
        final Set<String> likedBy = new LinkedHashSet<>();
        /** Bullet comments: each its playback second and text. */
        final JsonArray barrages = new JsonArray();
    }

    private static final class Report {
        long mid;
        String accountID;
        String murl;
        String roadName;
        double slat;
        double slng;
        int congestion;
        int meanSpeed;
        long mtime;
    }

    private final List<Video> videos = new ArrayList<>();
    private final List<Report> reports = new ArrayList<>();
    private final Map<String, String> storeTokens = new HashMap<>();
    private long nextMid = 1;

    private HomeEndpoints() {
    }

    /** The one instance, listed in Backend.AREAS. */
    public static HomeEndpoints get() {
        return INSTANCE;
    }

    // ---- for tests ----

    /** Forgets every video, report and shop token. */
    public synchronized void clear() {
        videos.clear();
        reports.clear();
        storeTokens.clear();
    }

    /** A video of the feed, made by the account at mtime (seconds); its id. */
    public synchronized long addVideo(String accountID, String murl, String roadName, int speed, int muse, long mtime) {
        Video v = new Video();
        v.mid = nextMid++;
        v.accountID = accountID;
        v.murl = murl;
        v.roadName = roadName;
        v.speed = speed;
        v.muse = muse;
        v.mtime = mtime;
        videos.add(v);
        return v.mid;
    }

    /** A bullet comment on the video, shown at the playback second. */
    public synchronized void addBarrage(long mid, int second, String comment) {
        JsonObject o = new JsonObject();
        o.addProperty("cVideoTime", second);
        o.addProperty("comment", comment);
        video(mid).barrages.add(o);
    }

    /** Who liked the video, in order. */
    public synchronized List<String> likes(long mid) {
        Video v = video(mid);
        return v == null ? new ArrayList<>() : new ArrayList<>(v.likedBy);
    }

    /**
     * A traffic-jam clip filmed by the account on the road at the GPS position, with its congestion
     * (0 clear, 1 slow, 2 or 3 congested) and mean speed; its id.
     */
    public synchronized long addReport(String accountID, String roadName, double lat, double lng,
                                       int congestion, int meanSpeed, long mtime, String murl) {
        Report r = new Report();
        r.mid = nextMid++;
        r.accountID = accountID;
        r.roadName = roadName;
        r.slat = lat;
        r.slng = lng;
        r.congestion = congestion;
        r.meanSpeed = meanSpeed;
        r.mtime = mtime;
        r.murl = murl;
        reports.add(r);
        return r.mid;
    }

    /** The shop token last issued for this mobile, or null. */
    public synchronized String storeToken(String mobile) {
        return storeTokens.get(mobile);
    }

    // ---- HTTP ----

    @Override
    public synchronized String answer(Backend backend, String path, Headers h, JsonObject b) {
        switch (path) {
            case "/api/video/getmediaindex":
                return mediaIndex(backend, h, b);
            case "/api/video/getmediabarrage": {
                Video v = video(number(b, "mid"));
                return Backend.ok(v == null ? new JsonArray() : v.barrages);
            }
            case "/api/video/getmediazan":
                return mediaZan(backend, h, b);
            case "/api/video/zanmedia":
                return zanMedia(backend, h, b);
            case "/api/traffic/getjammedia":
                return jamMedia(backend, h, b);
            case "/api/traffic/getjambyroad":
                return jamByRoad(backend, h, b);
            case "/api/store/getlogintoken":
                return storeLoginToken(backend, h, b);
            default:
                return null;
        }
    }

    /** Up to limit videos made before startID (seconds), newest first. */
    private String mediaIndex(Backend backend, Headers h, JsonObject b) {
        if (backend.caller(h) == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        Long startID = number(b, "startID");
        Long limit = number(b, "limit");
        if (startID == null || limit == null) return Backend.fail(Backend.MISSING, "缺少必要参数");
        List<Video> found = new ArrayList<>();
        for (Video v : videos) {
            if (v.mtime < startID) found.add(v);
        }
        found.sort(Comparator.comparingLong((Video v) -> v.mtime).reversed());
        JsonArray out = new JsonArray();
        for (Video v : found.subList(0, (int) Math.min(limit, found.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("mid", v.mid);
            o.addProperty("murl", v.murl);
            o.addProperty("mtime", v.mtime);
            o.addProperty("muse", v.muse);
            o.addProperty("roadName", v.roadName);
            o.addProperty("speed", v.speed);
            author(backend, v.accountID, o);
            out.add(o);
        }
        return Backend.ok(out);
    }

    /** The likes of a video and whether the caller is one of them (myZan 1). */
    private String mediaZan(Backend backend, Headers h, JsonObject b) {
        Backend.Account a = backend.caller(h);
        if (a == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        Video v = video(number(b, "mid"));
        if (v == null) return Backend.fail(Backend.MISSING, "视频不存在");
        JsonObject o = new JsonObject();
        o.addProperty("zanCount", v.likedBy.size());
        o.addProperty("myZan", v.likedBy.contains(a.accountID) ? 1 : 0);
        return Backend.ok(o);
    }

    /** status 1 likes the video for the caller, 0 takes the like back. */
    private String zanMedia(Backend backend, Headers h, JsonObject b) {
        Backend.Account a = backend.caller(h);
        if (a == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        Video v = video(number(b, "mid"));
        Long status = number(b, "status");
        if (v == null || status == null) return Backend.fail(Backend.MISSING, "缺少必要参数");
        if (status == 1) {
            v.likedBy.add(a.accountID);
        } else {
            v.likedBy.remove(a.accountID);
        }
        return Backend.ok(new JsonObject());
    }

    /** Up to limit reports whose map position lies between the corners (lat1,lng1) and (lat2,lng2). */
    private String jamMedia(Backend backend, Headers h, JsonObject b) {
        if (backend.caller(h) == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        Double lat1 = decimal(b, "lat1");
        Double lng1 = decimal(b, "lng1");
        Double lat2 = decimal(b, "lat2");
        Double lng2 = decimal(b, "lng2");
        Long limit = number(b, "limit");
        if (lat1 == null || lng1 == null || lat2 == null || lng2 == null || limit == null) {
            return Backend.fail(Backend.MISSING, "缺少必要参数");
        }
        List<Report> found = new ArrayList<>();
        for (Report r : reports) {
            double[] bd = gpsToBd09(r.slat, r.slng);
            if (between(bd[0], lat1, lat2) && between(bd[1], lng1, lng2)) found.add(r);
        }
        return Backend.ok(reportList(backend, found, limit));
    }

    /** Up to count reports of the named road made before startID (seconds). */
    private String jamByRoad(Backend backend, Headers h, JsonObject b) {
        if (backend.caller(h) == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        String roadName = Backend.str(b, "roadName");
        Long startID = number(b, "startID");
        Long count = number(b, "count");
        if (roadName == null || roadName.isEmpty() || startID == null || count == null) {
            return Backend.fail(Backend.MISSING, "缺少必要参数");
        }
        List<Report> found = new ArrayList<>();
        for (Report r : reports) {
            if (roadName.equals(r.roadName) && r.mtime < startID) found.add(r);
        }
        return Backend.ok(reportList(backend, found, count));
    }

    /** A new shop token for the caller's own mobile, and the shop address that signs in with it. */
    private String storeLoginToken(Backend backend, Headers h, JsonObject b) {
        Backend.Account a = backend.caller(h);
        if (a == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        String phone = Backend.str(b, "phone");
        if (phone == null || !phone.equals(a.mobile)) return Backend.fail(Backend.NO_ACCOUNT, "账号不存在");
        String token = UUID.randomUUID().toString().replace("-", "");
        storeTokens.put(phone, token);
        JsonObject o = new JsonObject();
        o.addProperty("storeUrl", "http://127.0.0.1:" + backend.httpPort() + "/store/login?token=" + token);
        return Backend.ok(o);
    }

    private JsonArray reportList(Backend backend, List<Report> found, long limit) {
        found.sort(Comparator.comparingLong((Report r) -> r.mtime).reversed());
        JsonArray out = new JsonArray();
        for (Report r : found.subList(0, (int) Math.min(limit, found.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("mid", r.mid);
            o.addProperty("murl", r.murl);
            o.addProperty("accountID", r.accountID);
            o.addProperty("roadName", r.roadName);
            o.addProperty("slat", r.slat);
            o.addProperty("slng", r.slng);
            o.addProperty("congestion", r.congestion);
            o.addProperty("meanSpeed", r.meanSpeed);
            o.addProperty("mtime", r.mtime);
            author(backend, r.accountID, o);
            out.add(o);
        }
        return out;
    }

    private static void author(Backend backend, String accountID, JsonObject o) {
        Backend.Account a = backend.account(accountID);
        o.addProperty("nickName", a == null ? "" : a.nickname);
        o.addProperty("avatar", a == null ? "" : a.headPic);
    }

    private Video video(Long mid) {
        if (mid == null) return null;
        for (Video v : videos) {
            if (v.mid == mid) return v;
        }
        return null;
    }

    private static boolean between(double value, double a, double b) {
        return value >= Math.min(a, b) && value <= Math.max(a, b);
    }

    private static Long number(JsonObject b, String key) {
        try {
            String s = Backend.str(b, key);
            return s == null ? null : Long.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Double decimal(JsonObject b, String key) {
        try {
            String s = Backend.str(b, key);
            return s == null ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- WGS84 to BD09 (the published WGS84 -> GCJ02 -> BD09 formulas; no shift outside China) ----

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    static double[] gpsToBd09(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lng};
        }
        double x = lng - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        double gLat = lat + (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        double gLng = lng + (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        double z = Math.sqrt(gLng * gLng + gLat * gLat) + 0.00002 * Math.sin(gLat * X_PI);
        double theta = Math.atan2(gLat, gLng) + 0.000003 * Math.cos(gLng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
