// Replacement for the app's servers, for tests and the start run: the service screens' endpoints (service providers, the services a user chose, consult channels and their members), state in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The service part of the backend replacement (org.cyridor.hello.service). Every call carries the
 * caller's token (HeaderGen), so each answer is given to a known account. Called under the
 * Backend's lock.
 * <ul>
 * <li>Providers: a service provider (a tow truck, a repair shop...) sits in a category, under a
 * title, at a place, and answers through its agent's account; they are set up with
 * {@link #addProvider}. /Service_Provide/getServiceType {"sp_id": category} lists a category's
 * providers.</li>
 * <li>/Service_Provide/addUserServeList {"sp_id"}: the caller chooses a provider (once; an unknown
 * one fails); /uc/getUserServiceList lists the chosen ones under their titles.</li>
 * <li>/umsg/getConsult {"spID","userInfo"}: the caller consults a provider he chose: the first
 * time a service channel is opened with him and the agent as members (the chat socket relays their
 * group messages); each member is told of the others on the chat socket as userState frames (st 1,
 * with name, picture, position and user type: 1 user, 2 agent), and the caller gets the channel
 * and its order id. Consulting again gives the same channel.</li>
 * <li>/uorder/getUserOrderList: the caller's open service channels (his groups).</li>
 * <li>/umsg/delChannel {"channelID"}: the caller leaves the channel; the others are told (st 0).</li>
 * <li>/UMsg/unChannel {"channelID"}: a member dissolves the channel; it is gone for all its members.</li>
 * </ul>
 */
public final class ServiceEndpoints implements Backend.Endpoints {
    // This server's own failures (the app treats any code but "0" as failure).
    static final String NO_PROVIDER = "ME04001";
    static final String NOT_CHOSEN = "ME04002";
    static final String NOT_MEMBER = "ME04003";

    static final String USER = "1", AGENT = "2";

    static final ServiceEndpoints INSTANCE = new ServiceEndpoints();

    static final class Provider {
        String spID, category, title, name, duce, agentID;
        double lat, lng;
    }

    static final class Member {
        String accountID, name, head, lat = "", lng = "", userType;
    }

    static final class ServiceChannel {
        String channelID, orderID, spID, owner;
        final Map<String, Member> members = new LinkedHashMap<>();
    }

    private final Map<String, Provider> providers = new LinkedHashMap<>();
    /** Chosen providers by account: service_id to sp_id. */
    private final Map<String, Map<String, String>> chosen = new LinkedHashMap<>();
    private final Map<String, ServiceChannel> channels = new LinkedHashMap<>();
    private long next = 1;

    @Override
    public String answer(Backend backend, String path, Headers h, JsonObject b) {
        switch (path) {
            case "/service/service_provide/getservicetype":
                return types(backend, h, b);
            case "/service/service_provide/adduserservelist":
                return choose(backend, h, b);
            case "/api/uc/getuserservicelist":
                return services(backend, h);
            case "/api/umsg/getconsult":
                return consult(backend, h, b);
            case "/api/uorder/getuserorderlist":
                return orders(backend, h);
            case "/api/umsg/delchannel":
                return leave(backend, h, b);
            case "/api/umsg/unchannel":
                return dissolve(backend, h, b);
            default:
                return null;
        }
    }

    private String types(Backend backend, Headers h, JsonObject b) {
        if (backend.caller(h) == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        String category = Backend.str(b, "sp_id");
        if (category == null) return Backend.fail(Backend.MISSING, "缺少必要参数");
        JsonArray list = new JsonArray();
        for (Provider p : providers.values()) {
            if (category.equals(p.category)) {
                JsonObject o = new JsonObject();
                o.addProperty("sp_id", p.spID);
                o.addProperty("sp_name", p.name);
                o.addProperty("sp_avatar", "");
                list.add(o);
            }
        }
        return Backend.ok(list);
    }

    private String choose(Backend backend, Headers h, JsonObject b) {
        Backend.Account a = backend.caller(h);
        if (a == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        Provider p = providers.get(Backend.str(b, "sp_id"));
        if (p == null) return Backend.fail(NO_PROVIDER, "服务不存在");
        Map<String, String> mine = chosen.computeIfAbsent(a.accountID, k -> new LinkedHashMap<>());
        String serviceID = null;
        for (Map.Entry<String, String> e : mine.entrySet()) {
            if (e.getValue().equals(p.spID)) serviceID = e.getKey();
        }
        if (serviceID == null) {
            serviceID = "s" + next++;
            mine.put(serviceID, p.spID);
        }
        JsonObject o = new JsonObject();
        o.addProperty("service_id", serviceID);
        return Backend.ok(o);
    }

    private String services(Backend backend, Headers h) {
        Backend.Account a = backend.caller(h);
        if (a == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : chosen.getOrDefault(a.accountID, Map.of()).entrySet()) {
            Provider p = providers.get(e.getValue());
            JsonObject o = new JsonObject();
            o.addProperty("service_id", e.getKey());
            o.addProperty("group_id", p.spID);
            o.addProperty("service_title", p.title);
            o.addProperty("service_name", p.name);
            o.addProperty("service_logo", "");
            o.addProperty("service_duce", p.duce);
            list.add(o);
        }
        return Backend.ok(list);
    }

    private String consult(Backend backend, Headers h, JsonObject b) {
        Backend.Account a = backend.caller(h);
        if (a == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        Provider p = providers.get(Backend.str(b, "spID"));
        if (p == null) return Backend.fail(NO_PROVIDER, "服务不存在");
        if (!chosen.getOrDefault(a.accountID, Map.of()).containsValue(p.spID)) {
            return Backend.fail(NOT_CHOSEN, "尚未添加该服务");
        }
        ServiceChannel c = null;
        for (ServiceChannel open : channels.values()) {
            if (a.accountID.equals(open.owner) && p.spID.equals(open.spID) && open.members.containsKey(a.accountID)) c = open;
        }
        JsonObject info = b.has("userInfo") && b.get("userInfo").isJsonObject() ? b.getAsJsonObject("userInfo") : new JsonObject();
        Member me = new Member();
        me.accountID = a.accountID;
        me.name = Backend.str(info, "nickName") != null ? Backend.str(info, "nickName") : a.nickname;
        me.head = Backend.str(info, "headPic") != null ? Backend.str(info, "headPic") : a.headPic;
        if (Backend.str(info, "lat") != null) {
            me.lat = Backend.str(info, "lat");
            me.lng = Backend.str(info, "lng");
        }
        me.userType = USER;
        if (c == null) {
            c = new ServiceChannel();
            c.channelID = String.valueOf(700000 + next++);
            c.orderID = "o" + next++;
            c.spID = p.spID;
            c.owner = a.accountID;
            channels.put(c.channelID, c);
            Backend.Account agent = backend.account(p.agentID);
            Member m = new Member();
            m.accountID = p.agentID;
            m.name = agent != null && !agent.nickname.isEmpty() ? agent.nickname : p.name;
            m.head = agent != null ? agent.headPic : "";
            m.lat = String.valueOf(p.lat);
            m.lng = String.valueOf(p.lng);
            m.userType = AGENT;
            join(backend, c, m);
        }
        if (!c.members.containsKey(a.accountID)) {
            join(backend, c, me);
        }
        // the caller (back on the screen) is told who is in the channel
        for (Member m : c.members.values()) {
            if (!m.accountID.equals(a.accountID)) backend.chat.push(a.accountID, userState(c, m, 1));
        }
        JsonObject o = new JsonObject();
        o.addProperty("channelID", c.channelID);
        o.addProperty("o_id", c.orderID);
        return Backend.ok(o);
    }

    /** The member joins the channel; the members already there are told. */
    private static void join(Backend backend, ServiceChannel c, Member m) {
        for (String other : c.members.keySet()) backend.chat.push(other, userState(c, m, 1));
        c.members.put(m.accountID, m);
        backend.channel(c.channelID).members.add(m.accountID);
    }

    private static String userState(ServiceChannel c, Member m, int st) {
        JsonObject o = new JsonObject();
        o.addProperty("st", st);
        o.addProperty("userID", m.accountID);
        o.addProperty("un", m.name);
        o.addProperty("uh", m.head);
        o.addProperty("lat", m.lat);
        o.addProperty("lng", m.lng);
        o.addProperty("userType", m.userType);
        o.addProperty("gID", c.channelID);
        return ChatServer.frame("group_msg", m.accountID, c.channelID, "userState", o);
    }

    private String orders(Backend backend, Headers h) {
        Backend.Account a = backend.caller(h);
        if (a == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        JsonArray list = new JsonArray();
        for (ServiceChannel c : channels.values()) {
            if (c.members.containsKey(a.accountID)) {
                JsonObject o = new JsonObject();
                o.addProperty("channelID", c.channelID);
                o.addProperty("channelName", providers.get(c.spID).name);
                list.add(o);
            }
        }
        return Backend.ok(list);
    }

    private String leave(Backend backend, Headers h, JsonObject b) {
        Backend.Account a = backend.caller(h);
        if (a == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        ServiceChannel c = channels.get(Backend.str(b, "channelID"));
        if (c == null || !c.members.containsKey(a.accountID)) return Backend.fail(NOT_MEMBER, "用户不在该频道");
        Member m = c.members.remove(a.accountID);
        backend.channel(c.channelID).members.remove(a.accountID);
        for (String other : c.members.keySet()) backend.chat.push(other, userState(c, m, 0));
        return Backend.ok(new JsonObject());
    }

    private String dissolve(Backend backend, Headers h, JsonObject b) {
        Backend.Account a = backend.caller(h);
        if (a == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        ServiceChannel c = channels.get(Backend.str(b, "channelID"));
        if (c == null || !c.members.containsKey(a.accountID)) return Backend.fail(NOT_MEMBER, "用户不在该频道");
        channels.remove(c.channelID);
        backend.channel(c.channelID).members.clear();
        return Backend.ok(new JsonObject());
    }

    // ---- for tests ----

    /** A provider in the category, under the title, at that place (GPS), answered by the agent's account; its sp_id. */
    public static String addProvider(String category, String title, String name, String agentID, double lat, double lng) {
        synchronized (Backend.start()) {
            Provider p = new Provider();
            p.spID = "sp" + INSTANCE.next++;
            p.category = category;
            p.title = title;
            p.name = name;
            p.duce = title + " " + name;
            p.agentID = agentID;
            p.lat = lat;
            p.lng = lng;
            INSTANCE.providers.put(p.spID, p);
            return p.spID;
        }
    }

    /** The sp_ids the account chose, in the order chosen. */
    public static List<String> chosen(String accountID) {
        synchronized (Backend.start()) {
            return new ArrayList<>(INSTANCE.chosen.getOrDefault(accountID, Map.of()).values());
        }
    }

    /** The members of the service channel the account opened with the provider, in order of joining (empty when none). */
    public static List<String> members(String accountID, String spID) {
        synchronized (Backend.start()) {
            for (ServiceChannel c : INSTANCE.channels.values()) {
                if (accountID.equals(c.owner) && spID.equals(c.spID)) return new ArrayList<>(c.members.keySet());
            }
            return new ArrayList<>();
        }
    }
}
