// Replacement for the app's servers, for tests and the start run: the driving screen's endpoints (channel history, radio stations, user profiles and reports), state in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The endpoints of the driving screen (ChatActivity) and the parts it opens. Called under the
 * Backend's lock.
 * <ul>
 * <li>/api/channel/getChatList {"channelID","page" (from 1),"step"}: the channel's messages as the
 * chat socket relayed them, newest first, one page of step; {"zcount": messages on the page,
 * "list": [...]}, zcount 0 past the oldest.</li>
 * <li>/api/radio/getRadioList: the radio stations this server carries (RadioList); a station of
 * play type "channel" plays the road reports (roadInfo) relayed in its channel, which
 * getChatList pages.</li>
 * <li>/api/account/getUserCommunityInfo {"accountID"}: that account's profile
 * (CommunityUserInfo).</li>
 * <li>/api/social/submitTipOffForm {"targetID","tipOffStyle",...}: the caller reports that account
 * with the reason code; the reports are kept per reported account.</li>
 * <li>/api/channel/getOneRecommendChannel: the channel (in the channel slot) with the most members,
 * the caller's own excepted (OneRecommendChannel); ME01006 when there is none.</li>
 * </ul>
 * A channel's keeper can take a member out ({@link #removeFromChannel}): the member leaves the
 * channel and its chat socket is told with a c2c message whose newgID is "-2" (rejected).
 */
public final class ChatEndpoints implements Backend.Endpoints {
    /** The road radio's channel: drivers join it (joinRIChannel) and send their road reports to it. */
    static final String ROAD_RADIO = "900001";

    /** Every channel's relayed messages, oldest first, by channel: the chat socket tells them (heard). */
    private static final Map<String, List<JsonObject>> history = new HashMap<>();

    /** Reports by reported account: "<reporter>:<reason code>". */
    private static final Map<String, List<String>> tipOffs = new HashMap<>();

    @Override
    public String answer(Backend backend, String path, Headers h, JsonObject b) {
        switch (path) {
            case "/api/channel/getchatlist":
                return chatList(backend, h, b);
            case "/api/radio/getradiolist":
                return radioList(backend, h);
            case "/api/account/getusercommunityinfo":
                return communityInfo(backend, h, b);
            case "/api/social/submittipoffform":
                return tipOff(backend, h, b);
            case "/api/channel/getonerecommendchannel":
                return recommend(backend, h);
            default:
                return null;
        }
    }

    /** A message the chat socket relayed to the channel (a frame in BaseInfo shape). */
    static void heard(String gID, String frame) {
        synchronized (history) {
            history.computeIfAbsent(gID, k -> new ArrayList<>()).add(Backend.parseObject(frame));
        }
    }

    private static String chatList(Backend backend, Headers h, JsonObject b) {
        if (backend.caller(h) == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        String gID = Backend.str(b, "channelID");
        if (gID == null) return Backend.fail(Backend.MISSING, "缺少必要参数");
        int page;
        int step;
        try {
            page = Math.max(1, Integer.parseInt(Backend.str(b, "page")));
            step = b.has("step") ? Math.max(1, Integer.parseInt(Backend.str(b, "step"))) : 20;
        } catch (NumberFormatException e) {
            return Backend.fail(Backend.MISSING, "page");
        }
        JsonArray list = new JsonArray();
        synchronized (history) {
            List<JsonObject> all = history.getOrDefault(gID, new ArrayList<>());
            // newest first: page 1 holds the last step messages
            int end = all.size() - (page - 1) * step;
            for (int i = end - 1; i >= Math.max(0, end - step); i--) {
                list.add(all.get(i));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("zcount", list.size());
        o.add("list", list);
        return Backend.ok(o);
    }

    /** The stations, the road radio first (the app plays the first). */
    private static String radioList(Backend backend, Headers h) {
        if (backend.caller(h) == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        JsonObject road = new JsonObject();
        road.addProperty("channelID", ROAD_RADIO);
        road.addProperty("radioName", "路况电台");
        road.addProperty("radioLogo", "");
        road.addProperty("radioDesc", "司机们上报的实时路况");
        road.addProperty("radioType", "lk");
        road.addProperty("playType", "channel");
        road.addProperty("surl", "");
        road.addProperty("loop", true);
        JsonArray list = new JsonArray();
        list.add(road);
        return Backend.ok(list);
    }

    /** For tests: the reports against the account, each "<reporter>:<reason code>". */
    public static List<String> tipOffsAgainst(String accountID) {
        synchronized (tipOffs) {
            return new ArrayList<>(tipOffs.getOrDefault(accountID, new ArrayList<>()));
        }
    }

    private static String communityInfo(Backend backend, Headers h, JsonObject b) {
        if (backend.caller(h) == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        Backend.Account a = backend.account(Backend.str(b, "accountID"));
        if (a == null) return Backend.fail(Backend.NO_ACCOUNT, "账号不存在");
        JsonObject o = new JsonObject();
        o.addProperty("accountID", a.accountID);
        o.addProperty("nickName", a.nickname == null ? "" : a.nickname);
        o.addProperty("headPic", a.headPic == null ? "" : a.headPic);
        int sex;
        try {
            sex = Integer.parseInt(a.gender);
        } catch (NumberFormatException e) {
            sex = 3;
        }
        o.addProperty("sex", sex);
        o.addProperty("cityCode", a.cityCode == null ? "" : a.cityCode);
        o.addProperty("birthday", "");
        o.addProperty("sign", "");
        return Backend.ok(o);
    }

    private static String tipOff(Backend backend, Headers h, JsonObject b) {
        Backend.Account reporter = backend.caller(h);
        if (reporter == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        String target = Backend.str(b, "targetID");
        String reason = Backend.str(b, "tipOffStyle");
        if (target == null || reason == null || reason.isEmpty()) return Backend.fail(Backend.MISSING, "缺少必要参数");
        if (backend.account(target) == null) return Backend.fail(Backend.NO_ACCOUNT, "账号不存在");
        synchronized (tipOffs) {
            tipOffs.computeIfAbsent(target, k -> new ArrayList<>()).add(reporter.accountID + ":" + reason);
        }
        return Backend.ok(new JsonObject());
    }

    /** The most populated channel other than the caller's own (members counted as the server holds them). */
    private static String recommend(Backend backend, Headers h) {
        Backend.Account a = backend.caller(h);
        if (a == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        String best = null;
        int most = 0;
        for (Backend.Account other : backend.accounts()) {
            String gID = other.mainChannel;
            if (gID == null || gID.equals(a.mainChannel)) continue;
            int members = backend.channelMembers(gID).size();
            if (members > most || (members == most && members > 0 && gID.compareTo(best) < 0)) {
                best = gID;
                most = members;
            }
        }
        if (best == null) return Backend.fail(Backend.NO_CHANNEL, "频道不存在");
        JsonObject o = new JsonObject();
        o.addProperty("channelID", best);
        o.addProperty("channelName", "频道" + best);
        o.addProperty("channelPic", "");
        o.addProperty("onlineNum", most);
        o.addProperty("bgImg", "");
        o.addProperty("leagueID", "");
        o.addProperty("leaguePic", "");
        o.addProperty("leagueName", "");
        return Backend.ok(o);
    }

    /**
     * For tests: the keeper of the account's channel takes it out; its chat socket is told that it
     * was rejected from the channel slot.
     */
    public static void removeFromChannel(String accountID) {
        Backend backend = Backend.start();
        synchronized (backend) {
            Backend.Account a = backend.account(accountID);
            if (a == null || a.mainChannel == null) return;
            backend.channel(a.mainChannel).members.remove(accountID);
            JsonObject c2c = new JsonObject();
            c2c.addProperty("gt", Backend.CHANNEL_TYPE);
            c2c.addProperty("gID", a.mainChannel);
            c2c.addProperty("newgID", "-2");
            backend.chat.push(accountID, ChatServer.frame("c2c", "0", a.mainChannel, "c2c", c2c));
        }
    }
}
