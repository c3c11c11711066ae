// Replacement for the app's live-stream servers (api/live, api/userAccount), for tests and the start run: anchors and their applications, live rooms and their viewers, likes, follows and fans groups, coin balances and recharge orders, safety roll calls and red codes; state in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The live part of the backend replacement. Every call carries the caller's tokenCode
 * (HeaderGen's TOKEN_CODE group), so each answer is given to a known account.
 * <ul>
 * <li>Anchors: /certitication files an application (name, a well-formed ID number, both ID card
 * pictures) that waits for review (isAnchor 2); a reviewer approves it (isAnchor 1, see
 * {@link #approve}); anyone else is isAnchor 3.</li>
 * <li>Lives: only an approved anchor starts one; an anchor whose live is
 * still open gets that live back with isNew false. Viewers enter and leave open lives; the anchor
 * closes its own live and gets its figures.</li>
 * <li>Follows and fans groups: a viewer follows an anchor; joining the anchor's fans group costs
 * {@link #FANS_FEE} coins a month from the balance (JM160001 when it is short); a member whose
 * payments reach {@link #BOSS_VALUE} becomes a boss. A user's status is type * 100 + level (type
 * 1 in the room, 2 following, 3 fans group, 4 boss), as AnchorFollowStatusModel reads it.</li>
 * <li>Likes go to every user in the room and the anchor as livezan frames on the chat socket;
 * an emoji like is for fans group members only.</li>
 * <li>Coins: recharging makes an unpaid WeChat order; coins are credited only when the pay
 * service reports the order paid, which it never does here.</li>
 * <li>Safety roll calls: the anchor asks everyone in the room (checkSign frames); each asked
 * viewer answers once; a confirmation within the hold time counts as safe (1), anything else as
 * late (2).</li>
 * </ul>
 */
public final class LiveEndpoints implements Backend.Endpoints {
    // Codes the app itself knows.
    static final String LOW_BALANCE = "JM160001";   // 余额不足: AddFansView opens the recharge sheet
    // This server's own failures (the app shows the "msg" or its own failure text).
    static final String NOT_ANCHOR = "ME03001";
    static final String NO_LIVE = "ME03002";
    static final String NOT_OWNER = "ME03003";
    static final String BAD_APPLICATION = "ME03004";
    static final String ALREADY = "ME03005";
    static final String NOT_IN_LIVE = "ME03006";
    static final String FANS_ONLY = "ME03007";
    static final String NO_CHECK = "ME03008";
    static final String BAD_ORDER = "ME03009";
    static final String NO_LOCATION = "ME03010";

    /** isAnchor values of /checkAnchor, as ChatActivity.checkAnchorAuth reads them. */
    static final int APPROVED = 1, REVIEWING = 2, NONE = 3;
    /** Fans group fee in coins a month, and the payments that make a member a boss. */
    public static final int FANS_FEE = 30, BOSS_FEE = 300, BOSS_VALUE = 300;
    static final long MONTH_SECONDS = 30L * 24 * 3600;
    /** Grace for an answer that is on its way when the hold time runs out. */
    static final int ANSWER_GRACE_SECONDS = 5;
    /** The recharge packages: id, coins, price in fen. */
    static final int[][] PACKAGES = {{1, 60, 600}, {2, 300, 3000}, {3, 980, 9800}};

    static final LiveEndpoints INSTANCE = new LiveEndpoints();

    static final class Anchor {
        int state = NONE;
        String name, cardID, idFront, idBack;
        String fansTitle = "";
        int openLedian;
    }

    static final class Live {
        String liveID, anchorID, title, cover, topic, locInfo, channel, push, pull;
        long startTime;
        boolean open = true;
        final Set<String> viewers = new LinkedHashSet<>();
        final Set<String> watched = new LinkedHashSet<>();
        int zanTotal;
        String redCodeID;
    }

    static final class Fan {
        long followTime;
        long fansUntil;
        int fansValue;
        int payments;
    }

    static final class Order {
        String orderID, accountID;
        int goodsID, coins, price;
        boolean paid;
    }

    static final class SafeCheck {
        String checkSafeID, liveID;
        long sendTime;
        int holdTime;
        final Set<String> asked = new LinkedHashSet<>();
        final Map<String, Integer> status = new LinkedHashMap<>();
        final Map<String, String> address = new HashMap<>();
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Anchor> anchors = new HashMap<>();
    private final Map<String, Live> lives = new LinkedHashMap<>();
    /** anchorID -> (accountID -> follow and fans state). */
    private final Map<String, Map<String, Fan>> fans = new HashMap<>();
    private final Map<String, Integer> coins = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, SafeCheck> checks = new LinkedHashMap<>();
    private long nextLive = 5001;

    private LiveEndpoints() {
    }

    @Override
    public String answer(Backend backend, String path, Headers h, JsonObject b) {
        if (!path.startsWith("/api/live/") && !path.startsWith("/api/useraccount/")
                && !path.equals("/api/account/getlatestlocation")) {
            return null;
        }
        Backend.Account a = backend.caller(h);
        if (a == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        return handle(backend, a, path, b);
    }

    private String handle(Backend backend, Backend.Account a, String path, JsonObject b) {
        switch (path) {
            case "/api/live/certitication":
                return certification(a, b);
            case "/api/live/checkanchor":
                return ok("isAnchor", anchor(a.accountID).state);
            case "/api/live/startlive":
                return startLive(backend, a, b);
            case "/api/live/getlivelist":
                return liveList();
            case "/api/live/getliveinfo":
                return liveInfo(b);
            case "/api/live/isexistliving":
                return existLiving(a);
            case "/api/live/restartlive":
                return restartLive(a, b);
            case "/api/live/closelive":
                return closeLive(a, b);
            case "/api/live/enterliving":
                return enter(backend, a, b);
            case "/api/live/exitliving":
                return exit(a, b);
            case "/api/live/getlivedata":
                return liveData(b);
            case "/api/live/getliveuserlist":
                return userList(backend, b);
            case "/api/live/getanchorinfo":
                return anchorInfo(backend, b);
            case "/api/live/isfollow":
                return isFollow(a, b);
            case "/api/live/follow":
                return follow(backend, a, b);
            case "/api/live/getfansfee":
                return fansFee(b);
            case "/api/live/fans":
                return joinFans(a, b);
            case "/api/live/zan":
                return zan(backend, a, b);
            case "/api/live/setfanstitle":
                return setFansTitle(a, b);
            case "/api/live/setopenledian":
                return setOpenLedian(a, b);
            case "/api/live/updateredbagcode":
                return redCode(backend, a, b);
            case "/api/live/safecheck":
                return sendSafeCheck(backend, a, b);
            case "/api/live/getchecksafelist":
                return safeCheckList(a, b);
            case "/api/live/checksafe":
                return answerSafeCheck(a, b);
            case "/api/live/getchecksafeinfo":
                return safeCheckInfo(backend, a, b);
            case "/api/useraccount/getbalance":
                return balance(a);
            case "/api/useraccount/getrechargeinfolist":
                return rechargeList();
            case "/api/useraccount/recharge":
                return recharge(a, b);
            case "/api/account/getlatestlocation":
                return Backend.fail(NO_LOCATION, "暂无该用户的位置");
            default:
                return null;
        }
    }

    // ---- anchors ----

    private Anchor anchor(String accountID) {
        return anchors.computeIfAbsent(accountID, k -> new Anchor());
    }

    private String certification(Backend.Account a, JsonObject b) {
        String name = Backend.str(b, "uname");
        String cardID = Backend.str(b, "cardid");
        String front = Backend.str(b, "idfront");
        String back = Backend.str(b, "idback");
        if (empty(name) || cardID == null || !cardID.matches("\\d{17}[\\dXx]|\\d{15}")) {
            return Backend.fail(BAD_APPLICATION, "姓名或身份证号不正确");
        }
        if (empty(front) || empty(back)) return Backend.fail(BAD_APPLICATION, "请上传身份证正反面照片");
        Anchor an = anchor(a.accountID);
        if (an.state == APPROVED) return Backend.fail(ALREADY, "已是认证主播");
        an.name = name;
        an.cardID = cardID.toUpperCase();
        an.idFront = front;
        an.idBack = back;
        an.state = REVIEWING;
        return ok("isAnchor", an.state);
    }

    // ---- lives ----

    private Live openLiveOf(String anchorID) {
        for (Live l : lives.values()) {
            if (l.open && l.anchorID.equals(anchorID)) return l;
        }
        return null;
    }

    private Live openLive(JsonObject b) {
        Live l = lives.get(Backend.str(b, "liveID"));
        return l != null && l.open ? l : null;
    }

    private String startLive(Backend backend, Backend.Account a, JsonObject b) {
        if (anchor(a.accountID).state != APPROVED) return Backend.fail(NOT_ANCHOR, "请先完成主播认证");
        Live l = openLiveOf(a.accountID);
        boolean isNew = l == null;
        if (isNew) {
            l = new Live();
            l.liveID = String.valueOf(nextLive++);
            l.anchorID = a.accountID;
            l.title = nz(Backend.str(b, "title"));
            l.cover = nz(Backend.str(b, "liveCover"));
            l.topic = nz(Backend.str(b, "topic"));
            l.locInfo = nz(Backend.str(b, "locInfo"));
            l.channel = "8" + l.liveID;
            String key = UUID.randomUUID().toString().replace("-", "");
            l.push = "rtmp://pili-publish.carchat.example/carchat-live/" + l.liveID + "?key=" + key;
            l.pull = "rtmp://pili-live-rtmp.carchat.example/carchat-live/" + l.liveID;
            l.startTime = now();
            lives.put(l.liveID, l);
        }
        JsonObject o = streams(l);
        o.addProperty("isNew", isNew);
        return Backend.ok(o);
    }

    private static JsonObject streams(Live l) {
        JsonObject o = new JsonObject();
        o.addProperty("liveID", l.liveID);
        o.addProperty("pushStreamUrl", l.push);
        o.addProperty("pullStreamUrl", l.pull);
        o.addProperty("liveChannel", l.channel);
        return o;
    }

    private static JsonObject info(Live l) {
        JsonObject o = new JsonObject();
        o.addProperty("liveID", l.liveID);
        o.addProperty("liveCoverUrl", l.cover);
        o.addProperty("pullStreamUrl", l.pull);
        o.addProperty("liveChannel", l.channel);
        o.addProperty("startTime", l.startTime);
        o.addProperty("accountID", l.anchorID);
        o.addProperty("topic", l.topic);
        o.addProperty("title", l.title);
        o.addProperty("liveType", "1");
        return o;
    }

    /** The open lives in the order they started, the newest last (ChatActivity joins the last). */
    private String liveList() {
        JsonArray list = new JsonArray();
        for (Live l : lives.values()) {
            if (l.open) list.add(info(l));
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", list.size());
        o.add("list", list);
        return Backend.ok(o);
    }

    private String liveInfo(JsonObject b) {
        Live l = openLive(b);
        if (l == null) return Backend.fail(NO_LIVE, "直播不存在或已结束");
        return Backend.ok(info(l));
    }

    private String existLiving(Backend.Account a) {
        Live l = openLiveOf(a.accountID);
        if (l == null) return Backend.fail(NO_LIVE, "没有未结束的直播");
        return Backend.ok(info(l));
    }

    private String restartLive(Backend.Account a, JsonObject b) {
        Live l = openLive(b);
        if (l == null) return Backend.fail(NO_LIVE, "直播不存在或已结束");
        if (!l.anchorID.equals(a.accountID)) return Backend.fail(NOT_OWNER, "不是您的直播");
        return Backend.ok(streams(l));
    }

    /** Ends the caller's own live and answers its figures. */
    private String closeLive(Backend.Account a, JsonObject b) {
        Live l = openLive(b);
        if (l == null) return Backend.fail(NO_LIVE, "直播不存在或已结束");
        if (!l.anchorID.equals(a.accountID)) return Backend.fail(NOT_OWNER, "不是您的直播");
        JsonObject figures = figures(l);
        figures.addProperty("duration", now() - l.startTime);
        l.open = false;
        l.viewers.clear();
        return Backend.ok(figures);
    }

    private String enter(Backend backend, Backend.Account a, JsonObject b) {
        Live l = openLive(b);
        if (l == null) return Backend.fail(NO_LIVE, "直播不存在或已结束");
        if (!a.accountID.equals(l.anchorID)) {
            for (Live other : lives.values()) other.viewers.remove(a.accountID);
            l.viewers.add(a.accountID);
            l.watched.add(a.accountID);
        }
        Backend.Account anchor = backend.account(l.anchorID);
        return ok("welcome", "欢迎来到" + (anchor == null ? "" : nz(anchor.nickname)) + "的直播间");
    }

    private String exit(Backend.Account a, JsonObject b) {
        Live l = lives.get(Backend.str(b, "liveID"));
        if (l == null) return Backend.fail(NO_LIVE, "直播不存在");
        l.viewers.remove(a.accountID);
        return Backend.ok(new JsonObject());
    }

    /** What LiveDataModel reads. */
    private JsonObject figures(Live l) {
        JsonObject o = new JsonObject();
        o.addProperty("watchTotal", l.watched.size());
        o.addProperty("revZanTotal", l.zanTotal);
        o.addProperty("questionTotal", 0);
        o.addProperty("answerTotal", 0);
        o.addProperty("serviceTotal", 0);
        o.addProperty("onlineUser", l.viewers.size());
        JsonArray online = new JsonArray(), boss = new JsonArray(), fan = new JsonArray();
        for (String id : l.viewers) {
            online.add(id);
            int type = status(l.anchorID, id) / 100;
            if (type == 4) boss.add(id);
            if (type == 3) fan.add(id);
        }
        o.add("onlineList", online);
        o.add("bossList", boss);
        o.add("fansList", fan);
        return o;
    }

    private String liveData(JsonObject b) {
        Live l = lives.get(Backend.str(b, "liveID"));
        if (l == null) return Backend.fail(NO_LIVE, "直播不存在");
        return Backend.ok(figures(l));
    }

    /**
     * userType 1: who is in the room. userType 2 (the anchor's page): those and everyone who
     * follows the anchor. Each with the status it has with this anchor (1xx when only present).
     */
    private String userList(Backend backend, JsonObject b) {
        Live l = lives.get(Backend.str(b, "liveID"));
        if (l == null) return Backend.fail(NO_LIVE, "直播不存在");
        Set<String> ids = new LinkedHashSet<>(l.viewers);
        if ("2".equals(Backend.str(b, "userType"))) ids.addAll(fansOf(l.anchorID).keySet());
        int limit = intOf(Backend.str(b, "limit"), 100);
        JsonArray list = new JsonArray();
        for (String id : ids) {
            if (list.size() >= limit) break;
            Backend.Account u = backend.account(id);
            if (u == null) continue;
            int status = status(l.anchorID, id);
            JsonObject o = new JsonObject();
            o.addProperty("accountID", id);
            o.addProperty("nickName", nz(u.nickname));
            o.addProperty("headUrl", nz(u.headPic));
            o.addProperty("userType", status == 0 ? 101 : status);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return Backend.ok(o);
    }

    private String anchorInfo(Backend backend, JsonObject b) {
        JsonArray list = new JsonArray();
        JsonElement ids = b.get("anchorID");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) {
                String id = e.isJsonNull() ? null : e.getAsString();
                Anchor an = id == null ? null : anchors.get(id);
                Backend.Account u = id == null ? null : backend.account(id);
                if (an == null || an.state != APPROVED || u == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("anchorID", id);
                o.addProperty("nickName", nz(u.nickname));
                o.addProperty("headUrl", nz(u.headPic));
                o.addProperty("fansTitle", an.fansTitle);
                o.addProperty("openLedian", an.openLedian);
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return Backend.ok(o);
    }

    // ---- follows and fans groups ----

    private Map<String, Fan> fansOf(String anchorID) {
        return fans.computeIfAbsent(anchorID, k -> new LinkedHashMap<>());
    }

    /** type * 100 + level: 0 not following, 2xx following, 3xx fans group, 4xx boss. */
    int status(String anchorID, String accountID) {
        Fan f = fansOf(anchorID).get(accountID);
        if (f == null) return 0;
        int level = Math.max(1, f.payments);
        if (f.fansUntil > now()) return (f.fansValue >= BOSS_VALUE ? 400 : 300) + level;
        return 200 + level;
    }

    private String isFollow(Backend.Account a, JsonObject b) {
        String anchorID = Backend.str(b, "anchorID");
        Fan f = fansOf(nz(anchorID)).get(a.accountID);
        JsonObject o = new JsonObject();
        o.addProperty("fTime", f == null ? 0 : f.followTime);
        o.addProperty("fansValue", f == null ? 0 : f.fansValue);
        o.addProperty("fansLv", status(nz(anchorID), a.accountID));
        o.addProperty("fansTime", f == null ? 0 : f.fansUntil);
        o.addProperty("bossTime", f != null && f.fansValue >= BOSS_VALUE ? f.fansUntil : 0);
        return Backend.ok(o);
    }

    private String follow(Backend backend, Backend.Account a, JsonObject b) {
        String anchorID = Backend.str(b, "anchorID");
        Anchor an = anchorID == null ? null : anchors.get(anchorID);
        if (an == null || an.state != APPROVED) return Backend.fail(NOT_ANCHOR, "主播不存在");
        if (anchorID.equals(a.accountID)) return Backend.fail(ALREADY, "不能关注自己");
        Map<String, Fan> anchorFans = fansOf(anchorID);
        if (anchorFans.containsKey(a.accountID)) return Backend.fail(ALREADY, "已关注该主播");
        Fan f = new Fan();
        f.followTime = now();
        anchorFans.put(a.accountID, f);
        Live l = openLiveOf(anchorID);
        if (l != null) {
            JsonObject m = who(anchorID, a);
            m.addProperty("followType", 1);
            m.addProperty("followTime", f.followTime);
            toRoom(backend, l, a.accountID, "follow", m);
        }
        return Backend.ok(new JsonObject());
    }

    private String fansFee(JsonObject b) {
        String anchorID = Backend.str(b, "anchorID");
        Anchor an = anchorID == null ? null : anchors.get(anchorID);
        if (an == null || an.state != APPROVED) return Backend.fail(NOT_ANCHOR, "主播不存在");
        return ok("fee", "boss".equals(Backend.str(b, "ftype")) ? BOSS_FEE : FANS_FEE);
    }

    /** One month in the anchor's fans group for FANS_FEE coins (following comes with it). */
    private String joinFans(Backend.Account a, JsonObject b) {
        String anchorID = Backend.str(b, "anchorID");
        Anchor an = anchorID == null ? null : anchors.get(anchorID);
        if (an == null || an.state != APPROVED) return Backend.fail(NOT_ANCHOR, "主播不存在");
        if (anchorID.equals(a.accountID)) return Backend.fail(ALREADY, "不能加入自己的粉团");
        int have = coins.getOrDefault(a.accountID, 0);
        if (have < FANS_FEE) return Backend.fail(LOW_BALANCE, "余额不足");
        coins.put(a.accountID, have - FANS_FEE);
        Fan f = fansOf(anchorID).computeIfAbsent(a.accountID, k -> {
            Fan n = new Fan();
            n.followTime = now();
            return n;
        });
        f.fansUntil = Math.max(f.fansUntil, now()) + MONTH_SECONDS;
        f.fansValue += FANS_FEE;
        f.payments++;
        JsonObject o = new JsonObject();
        o.addProperty("fansLv", status(anchorID, a.accountID));
        return Backend.ok(o);
    }

    /** Name, head and level of the acting user, for the frames the room gets. */
    private JsonObject who(String anchorID, Backend.Account a) {
        JsonObject m = new JsonObject();
        m.addProperty("anchorID", anchorID);
        m.addProperty("accountID", a.accountID);
        m.addProperty("sn", nz(a.nickname));
        m.addProperty("sh", nz(a.headPic));
        m.addProperty("lv", status(anchorID, a.accountID));
        return m;
    }

    /** A frame to everyone in the room and to the anchor. */
    private static void toRoom(Backend backend, Live l, String from, String type, JsonObject msgObj) {
        Set<String> to = new LinkedHashSet<>(l.viewers);
        to.add(l.anchorID);
        String frame = ChatServer.frame("group_msg", from, l.channel, type, msgObj);
        for (String id : to) backend.chat.push(id, frame);
    }

    private String zan(Backend backend, Backend.Account a, JsonObject b) {
        Live l = openLive(b);
        if (l == null) return Backend.fail(NO_LIVE, "直播不存在或已结束");
        if (!l.viewers.contains(a.accountID)) return Backend.fail(NOT_IN_LIVE, "您不在该直播间");
        int count = intOf(Backend.str(b, "zanCount"), 0);
        if (count < 1) return Backend.fail(Backend.MISSING, "缺少必要参数");
        String text = nz(Backend.str(b, "zanText"));
        if (!text.isEmpty() && status(l.anchorID, a.accountID) / 100 < 3) {
            return Backend.fail(FANS_ONLY, "加入粉团才可以使用表情");
        }
        l.zanTotal += count;
        JsonObject m = who(l.anchorID, a);
        m.addProperty("zanText", text);
        m.addProperty("zanTime", now());
        m.addProperty("zanCount", count);
        toRoom(backend, l, a.accountID, "livezan", m);
        return ok("revZanTotal", l.zanTotal);
    }

    /** The anchor's own settings, made from its live. */
    private Anchor ownAnchor(Backend.Account a, JsonObject b) {
        Live l = openLive(b);
        if (l == null || !l.anchorID.equals(a.accountID) || !a.accountID.equals(Backend.str(b, "anchorID"))) return null;
        return anchors.get(a.accountID);
    }

    private String setFansTitle(Backend.Account a, JsonObject b) {
        Anchor an = ownAnchor(a, b);
        if (an == null) return Backend.fail(NOT_OWNER, "不是您的直播");
        String title = nz(Backend.str(b, "fansTitle")).trim();
        if (title.isEmpty() || title.length() > 4) return Backend.fail(Backend.MISSING, "粉团名称为1到4个字");
        an.fansTitle = title;
        return Backend.ok(new JsonObject());
    }

    private String setOpenLedian(Backend.Account a, JsonObject b) {
        Anchor an = ownAnchor(a, b);
        if (an == null) return Backend.fail(NOT_OWNER, "不是您的直播");
        String flag = Backend.str(b, "openLedian");
        if (!"0".equals(flag) && !"1".equals(flag)) return Backend.fail(Backend.MISSING, "缺少必要参数");
        an.openLedian = Integer.parseInt(flag);
        return ok("openLedian", an.openLedian);
    }

    /** A new red code for the live, handed to everyone in the room (redCode frames). */
    private String redCode(Backend backend, Backend.Account a, JsonObject b) {
        Live l = openLive(b);
        if (l == null) return Backend.fail(NO_LIVE, "直播不存在或已结束");
        if (!l.anchorID.equals(a.accountID)) return Backend.fail(NOT_OWNER, "不是您的直播");
        l.redCodeID = String.format("%08d", random.nextInt(100000000));
        JsonObject m = new JsonObject();
        m.addProperty("redCodeID", l.redCodeID);
        m.addProperty("liveID", l.liveID);
        String frame = ChatServer.frame("group_msg", l.anchorID, l.channel, "redCode", m);
        for (String id : l.viewers) backend.chat.push(id, frame);
        return ok("redCodeID", l.redCodeID);
    }

    // ---- safety roll calls ----

    private String sendSafeCheck(Backend backend, Backend.Account a, JsonObject b) {
        Live l = openLive(b);
        if (l == null) return Backend.fail(NO_LIVE, "直播不存在或已结束");
        if (!l.anchorID.equals(a.accountID)) return Backend.fail(NOT_OWNER, "不是您的直播");
        int hold = intOf(Backend.str(b, "holdTime"), 0);
        if (hold < 10 || hold > 120) return Backend.fail(Backend.MISSING, "等待时长不正确");
        SafeCheck c = new SafeCheck();
        c.checkSafeID = UUID.randomUUID().toString().replace("-", "");
        c.liveID = l.liveID;
        c.sendTime = now();
        c.holdTime = hold;
        c.asked.addAll(l.viewers);
        checks.put(c.checkSafeID, c);
        JsonObject m = new JsonObject();
        m.addProperty("checkSignID", c.checkSafeID);
        m.addProperty("checkType", "1");
        m.addProperty("holdTime", hold);
        m.addProperty("title", "安全点名");
        m.addProperty("checkTip", "请在<font color='#FF0000'>" + hold + "</font>秒内点到");
        m.addProperty("content", "主播" + nz(a.nickname) + "发起了安全点名，确认您行车安全");
        m.addProperty("btnTitle", "安全点到");
        m.addProperty("isRead", false);
        String frame = ChatServer.frame("group_msg", a.accountID, l.channel, "checkSign", m);
        for (String id : c.asked) backend.chat.push(id, frame);
        return ok("checkSafeID", c.checkSafeID);
    }

    private String safeCheckList(Backend.Account a, JsonObject b) {
        Live l = lives.get(Backend.str(b, "liveID"));
        if (l == null) return Backend.fail(NO_LIVE, "直播不存在");
        if (!l.anchorID.equals(a.accountID)) return Backend.fail(NOT_OWNER, "不是您的直播");
        List<SafeCheck> mine = new ArrayList<>();
        for (SafeCheck c : checks.values()) {
            if (c.liveID.equals(l.liveID)) mine.add(0, c);
        }
        JsonArray list = new JsonArray();
        for (SafeCheck c : mine) {
            int safe = 0;
            for (int s : c.status.values()) if (s == 1) safe++;
            JsonObject o = new JsonObject();
            o.addProperty("checkSafeID", c.checkSafeID);
            o.addProperty("sendTime", c.sendTime);
            o.addProperty("sendUserCount", c.asked.size());
            o.addProperty("checkUser", safe);
            o.addProperty("noCheckUser", c.asked.size() - safe);
            list.add(o);
        }
        return Backend.ok(list);
    }

    /** checkSafe 1 is a confirmation, 2 the dialog's timeout; each asked viewer answers once. */
    private String answerSafeCheck(Backend.Account a, JsonObject b) {
        SafeCheck c = checks.get(Backend.str(b, "checkSafeID"));
        if (c == null || !c.liveID.equals(Backend.str(b, "liveID"))) return Backend.fail(NO_CHECK, "点到不存在");
        if (!c.asked.contains(a.accountID)) return Backend.fail(NO_CHECK, "您不在本次点到名单中");
        if (c.status.containsKey(a.accountID)) return Backend.fail(ALREADY, "已经点到过了");
        boolean inTime = now() <= c.sendTime + c.holdTime + ANSWER_GRACE_SECONDS;
        c.status.put(a.accountID, "1".equals(Backend.str(b, "checkSafe")) && inTime ? 1 : 2);
        c.address.put(a.accountID, nz(Backend.str(b, "address")));
        return ok("checkStatus", c.status.get(a.accountID));
    }

    private String safeCheckInfo(Backend backend, Backend.Account a, JsonObject b) {
        SafeCheck c = checks.get(Backend.str(b, "checkSafeID"));
        Live l = c == null ? null : lives.get(c.liveID);
        if (l == null || !c.liveID.equals(Backend.str(b, "liveID"))) return Backend.fail(NO_CHECK, "点到不存在");
        if (!l.anchorID.equals(a.accountID)) return Backend.fail(NOT_OWNER, "不是您的直播");
        JsonArray list = new JsonArray();
        for (String id : c.asked) {
            Backend.Account u = backend.account(id);
            JsonObject o = new JsonObject();
            o.addProperty("nickName", u == null ? "" : nz(u.nickname));
            o.addProperty("headUrl", u == null ? "" : nz(u.headPic));
            o.addProperty("address", nz(c.address.get(id)));
            o.addProperty("checkStatus", c.status.getOrDefault(id, 0));
            list.add(o);
        }
        return Backend.ok(list);
    }

    // ---- coins ----

    private String balance(Backend.Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("balance", coins.getOrDefault(a.accountID, 0));
        o.addProperty("frozen", 0);
        return Backend.ok(o);
    }

    private static String rechargeList() {
        JsonArray list = new JsonArray();
        for (int[] p : PACKAGES) {
            JsonObject o = new JsonObject();
            o.addProperty("id", p[0]);
            o.addProperty("accountNum", p[1]);
            o.addProperty("showNum", p[2]);
            list.add(o);
        }
        return Backend.ok(list);
    }

    /** An unpaid order and the WeChat pay request for it; coins come when the order is paid. */
    private String recharge(Backend.Account a, JsonObject b) {
        int goodsID = intOf(Backend.str(b, "goodsID"), -1);
        int[] pack = null;
        for (int[] p : PACKAGES) if (p[0] == goodsID) pack = p;
        if (pack == null || intOf(Backend.str(b, "recharge"), -1) != pack[2]) {
            return Backend.fail(BAD_ORDER, "充值金额不正确");
        }
        if (!"wx".equals(Backend.str(b, "payPlatform"))) return Backend.fail(BAD_ORDER, "暂不支持该支付方式");
        Order order = new Order();
        order.orderID = UUID.randomUUID().toString().replace("-", "");
        order.accountID = a.accountID;
        order.goodsID = goodsID;
        order.coins = pack[1];
        order.price = pack[2];
        orders.add(order);
        JsonObject o = new JsonObject();
        o.addProperty("appid", "YOUR_WECHAT_APP_ID");
        o.addProperty("mch_id", "1900000109");
        o.addProperty("prepay_id", "wx" + order.orderID);
        o.addProperty("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("partnerKey", order.orderID);
        return Backend.ok(o);
    }

    // ---- for tests: another user's device, a reviewer, and what the server holds ----

    /** A reviewer approves the account as an anchor. */
    public static void approve(String accountID) {
        synchronized (Backend.start()) {
            INSTANCE.anchor(accountID).state = APPROVED;
        }
    }

    /** The account's anchor record: state (1 approved, 2 in review, 3 none), name, cardID, idfront, idback, fansTitle, openLedian. */
    public static Map<String, String> anchorRecord(String accountID) {
        synchronized (Backend.start()) {
            Anchor an = INSTANCE.anchor(accountID);
            Map<String, String> m = new HashMap<>();
            m.put("state", String.valueOf(an.state));
            m.put("name", an.name);
            m.put("cardID", an.cardID);
            m.put("idfront", an.idFront);
            m.put("idback", an.idBack);
            m.put("fansTitle", an.fansTitle);
            m.put("openLedian", String.valueOf(an.openLedian));
            return m;
        }
    }

    /**
     * A request from that account's other device, as the app sends it (keys and values as in the
     * body); answers the ERRORCODE.
     */
    public static String request(String accountID, String path, Object... keyValues) {
        Backend backend = Backend.start();
        synchronized (backend) {
            JsonObject b = new JsonObject();
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                b.addProperty((String) keyValues[i], String.valueOf(keyValues[i + 1]));
            }
            String answer = INSTANCE.handle(backend, backend.account(accountID), path.toLowerCase(), b);
            return Backend.str(Backend.parseObject(answer), "ERRORCODE");
        }
    }

    /** The account's open live: liveID, channel, pushStreamUrl, pullStreamUrl, title, cover, topic, zanTotal, redCodeID; empty when none. */
    public static Map<String, String> openLive(String anchorID) {
        synchronized (Backend.start()) {
            Map<String, String> m = new HashMap<>();
            Live l = INSTANCE.openLiveOf(anchorID);
            if (l != null) {
                m.put("liveID", l.liveID);
                m.put("channel", l.channel);
                m.put("pushStreamUrl", l.push);
                m.put("pullStreamUrl", l.pull);
                m.put("title", l.title);
                m.put("cover", l.cover);
                m.put("topic", l.topic);
                m.put("zanTotal", String.valueOf(l.zanTotal));
                m.put("redCodeID", l.redCodeID);
            }
            return m;
        }
    }

    /** Who is in the live's room, in order of entering. */
    public static List<String> viewers(String liveID) {
        synchronized (Backend.start()) {
            Live l = INSTANCE.lives.get(liveID);
            return l == null ? new ArrayList<>() : new ArrayList<>(l.viewers);
        }
    }

    /** The account's status with the anchor: 0, or type * 100 + level (2 following, 3 fans group, 4 boss). */
    public static int fanStatus(String anchorID, String accountID) {
        synchronized (Backend.start()) {
            return INSTANCE.status(anchorID, accountID);
        }
    }

    public static int coins(String accountID) {
        synchronized (Backend.start()) {
            return INSTANCE.coins.getOrDefault(accountID, 0);
        }
    }

    /** Coins bought elsewhere (a paid order) land on the account. */
    public static void credit(String accountID, int amount) {
        synchronized (Backend.start()) {
            INSTANCE.coins.merge(accountID, amount, Integer::sum);
        }
    }

    /** The account's recharge orders: goodsID, coins, price, paid. */
    public static List<Map<String, String>> orders(String accountID) {
        synchronized (Backend.start()) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Order o : INSTANCE.orders) {
                if (!o.accountID.equals(accountID)) continue;
                Map<String, String> m = new HashMap<>();
                m.put("goodsID", String.valueOf(o.goodsID));
                m.put("coins", String.valueOf(o.coins));
                m.put("price", String.valueOf(o.price));
                m.put("paid", String.valueOf(o.paid));
                out.add(m);
            }
            return out;
        }
    }

    /** The live's roll calls, oldest first, each as its answers: accountID -> 1 safe, 2 late. */
    public static List<Map<String, Integer>> safeCheckAnswers(String liveID) {
        synchronized (Backend.start()) {
            List<Map<String, Integer>> out = new ArrayList<>();
            for (SafeCheck c : INSTANCE.checks.values()) {
                if (c.liveID.equals(liveID)) out.add(new HashMap<>(c.status));
            }
            return out;
        }
    }

    // ---- helpers ----

    private static String ok(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, String.valueOf(value));
        return Backend.ok(o);
    }

    private static int intOf(String s, int otherwise) {
        try {
            return s == null ? otherwise : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
