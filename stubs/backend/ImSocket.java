// Replacement for the app's servers, for tests and the start run: the instant-message commands of the chat socket (friends, groups, one-to-one and group messages), state in memory.
package backend;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The IM side of the chat socket, in the text shapes that Instruction writes and CmdArray /
 * MsgArray read. A command "/name?mid=..&key=value" is answered to the caller as
 * "CMD:NAME:code:mid:time:key=value&..." (values URL-encoded). A message
 * "/send/P|G/type?to:mid|fields" goes to its conversation as
 * "MSG:P|G:type:time:sender:receiver:mid|fields": pushed to a member whose chat socket is
 * connected, otherwise held until that member's next "/offmsg", which answers every held message
 * newer than its t (a repeated /offmsg with the last time it got is the acknowledgement).
 * <ul>
 * <li>Friends: "/add a=apply" records a request that waits until the other side sends
 * "a=agree" (or "a=disagree"); only then are both friends. "/del" ends a friendship. A one-to-one
 * message between non-friends is refused (JM900017).</li>
 * <li>Groups: "/new" makes the caller the owner of a group with the members given; "/invite" adds
 * members, "/quit" leaves (the owner only when no one else is in it: JM900028), "/modify" renames
 * (any member); "/save" and "/rm" put it in or take it out of the member's contacts, which
 * "/glist" lists. A group message reaches every other member; a non-member is refused
 * (JM900025).</li>
 * </ul>
 * All state is guarded by the Backend's lock, the one the HTTP side holds.
 */
public final class ImSocket {
    static final String NOT_FRIEND = "JM900017";
    static final String ALREADY_FRIEND = "JM900008";
    static final String NO_GROUP = "JM900006";
    static final String ALREADY_MEMBER = "JM900004";
    static final String NOT_MEMBER = "JM900025";
    static final String OWNER_STAYS = "JM900028";
    static final String NO_REQUEST = "JM900009";

    private static ImSocket instance;

    public static synchronized ImSocket get() {
        if (instance == null) instance = new ImSocket(Backend.start());
        return instance;
    }

    static final class Group {
        final String gid;
        String name = "";
        String owner;
        final Set<String> members = new LinkedHashSet<>();
        /** Members who saved it to their contacts ("/save"; "/rm" takes it out). */
        final Set<String> saved = new HashSet<>();
        long ver = 1;

        Group(String gid) {
            this.gid = gid;
        }
    }

    private static final class Held {
        final double time;
        final String line;

        Held(double time, String line) {
            this.time = time;
            this.line = line;
        }
    }

    private final Backend backend;
    /** Friendships, both ways. */
    private final Map<String, Set<String>> friends = new HashMap<>();
    /** Friend requests waiting for an answer: requester → the asked accounts. */
    private final Map<String, Set<String>> requests = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    /** Messages for accounts whose chat socket was not connected, oldest first. */
    private final Map<String, List<Held>> held = new HashMap<>();
    private long nextGroup = 5000001;
    private double lastTime;

    private ImSocket(Backend backend) {
        this.backend = backend;
    }

    // ---- for tests (plain types only) ----

    /** Makes two accounts friends, as an accepted request would. */
    public void befriend(String a, String b) {
        synchronized (backend) {
            link(a, b);
        }
    }

    public boolean areFriends(String a, String b) {
        synchronized (backend) {
            return friends.getOrDefault(a, Set.of()).contains(b);
        }
    }

    /** Whether a friend request from one account to the other waits for an answer. */
    public boolean requested(String from, String to) {
        synchronized (backend) {
            return requests.getOrDefault(from, Set.of()).contains(to);
        }
    }

    /** Groups the account belongs to: group id → name. */
    public Map<String, String> groupsOf(String accountID) {
        synchronized (backend) {
            Map<String, String> out = new LinkedHashMap<>();
            for (Group g : groups.values()) {
                if (g.members.contains(accountID)) out.put(g.gid, g.name);
            }
            return out;
        }
    }

    public List<String> members(String gid) {
        synchronized (backend) {
            Group g = groups.get(gid);
            return g == null ? new ArrayList<>() : new ArrayList<>(g.members);
        }
    }

    /** Lines held for an account not connected. */
    public List<String> heldFor(String accountID) {
        synchronized (backend) {
            List<String> out = new ArrayList<>();
            for (Held h : held.getOrDefault(accountID, List.of())) out.add(h.line);
            return out;
        }
    }

    // ---- the socket ----

    /**
     * Answers one IM command from a logged-in chat socket; false for a line this side does not
     * know.
     */
    boolean command(ChatServer server, String caller, String line) {
        synchronized (backend) {
            int q = line.indexOf('?');
            String path = q < 0 ? line : line.substring(0, q);
            String query = q < 0 ? "" : line.substring(q + 1);
            if (path.startsWith("/send/")) {
                send(server, caller, path, query);
                return true;
            }
            Map<String, String> p = params(query);
            String name = path.substring(1).toUpperCase(Locale.ROOT);
            String mid = p.getOrDefault("mid", "");
            String answer;
            switch (name) {
                case "USER":
                    answer = user(caller, p);
                    break;
                case "FRIEND":
                    answer = cmd("0", "f=" + String.join(",", friends.getOrDefault(caller, Set.of())));
                    break;
                case "GLIST":
                    answer = cmd("0", "glist=" + String.join(",", savedGroups(caller)));
                    break;
                case "OFFMSG":
                    answer = offline(caller, p.get("t"));
                    break;
                case "ADD":
                    answer = add(server, caller, p);
                    break;
                case "DEL":
                    answer = delete(caller, p);
                    break;
                case "NEW":
                    answer = newGroup(server, caller, p);
                    break;
                case "INFO":
                    answer = info(p.get("gid"));
                    break;
                case "LIST":
                    answer = list(p.get("gid"));
                    break;
                case "INVITE":
                    answer = invite(server, caller, p);
                    break;
                case "QUIT":
                    answer = quit(server, caller, p);
                    break;
                case "MODIFY":
                    answer = modify(server, caller, p);
                    break;
                case "SAVE":
                case "RM":
                    answer = save(caller, p.get("gid"), "SAVE".equals(name));
                    break;
                default:
                    return false;
            }
            int colon = answer.indexOf(':');
            server.push(caller, "CMD:" + name + ":" + answer.substring(0, colon) + ":" + mid + ":" + time(now())
                    + answer.substring(colon));
            return true;
        }
    }

    /** "code:response"; command() puts mid and time between them. */
    private static String cmd(String code, String response) {
        return code + ":" + response;
    }

    private String user(String caller, Map<String, String> p) {
        String uid = p.get("uid");
        Backend.Account a = uid == null ? null : backend.account(uid);
        if (a == null) return cmd(Backend.NO_ACCOUNT, "uid=" + enc(uid));
        StringBuilder r = new StringBuilder();
        r.append("uid=").append(enc(a.accountID))
                .append("&nickName=").append(enc(a.nickname))
                .append("&headPic=").append(enc(a.headPic))
                .append("&sex=").append(enc(a.gender))
                .append("&cityCode=").append(enc(a.cityCode))
                // a fresh version on every answer, so the client always takes the current profile
                .append("&ver=").append(System.currentTimeMillis())
                .append("&isF=").append(friends.getOrDefault(caller, Set.of()).contains(uid) ? "YY" : "NN");
        String gid = p.get("gid");
        if (gid != null && !gid.isEmpty()) r.append("&gid=").append(enc(gid));
        return cmd("0", r.toString());
    }

    private String offline(String caller, String t) {
        double after = -1;
        if (t != null && !t.isEmpty()) {
            try {
                after = Double.parseDouble(t);
            } catch (NumberFormatException ignored) {
            }
        }
        List<Held> box = held.getOrDefault(caller, new ArrayList<>());
        List<String> lines = new ArrayList<>();
        for (Iterator<Held> it = box.iterator(); it.hasNext(); ) {
            Held h = it.next();
            if (h.time <= after + 1e-6) {
                it.remove(); // acknowledged
            } else {
                lines.add(h.line);
            }
        }
        return cmd("0", "glist=" + enc(String.join(",", lines)));
    }

    private String add(ChatServer server, String caller, Map<String, String> p) {
        String uid = p.get("uid");
        String action = p.getOrDefault("a", "");
        if (uid == null || backend.account(uid) == null || uid.equals(caller)) {
            return cmd(Backend.NO_ACCOUNT, "uid=" + enc(uid));
        }
        if ("apply".equalsIgnoreCase(action)) {
            if (friends.getOrDefault(caller, Set.of()).contains(uid)) {
                return cmd(ALREADY_FRIEND, "f=YY");
            }
            requests.computeIfAbsent(caller, k -> new LinkedHashSet<>()).add(uid);
            // t comes encoded once and is encoded again: the receiver decodes it twice (MsgArray,
            // then handleAddFriend)
            String text = p.getOrDefault("t", "");
            deliver(server, uid, "MSG:P:F:" + time(now()) + ":" + caller + ":" + uid + ":" + id()
                    + "|a=apply" + (text.isEmpty() ? "" : "&t=" + enc(text)));
            return cmd("0", "f=NN");
        }
        if ("agree".equalsIgnoreCase(action)) {
            if (!requests.getOrDefault(uid, new HashSet<>()).remove(caller)) {
                return cmd(NO_REQUEST, "f=NN");
            }
            link(caller, uid);
            deliver(server, uid, "MSG:P:F:" + time(now()) + ":" + caller + ":" + uid + ":" + id() + "|a=agree");
            return cmd("0", "f=YY");
        }
        if ("disagree".equalsIgnoreCase(action)) {
            if (!requests.getOrDefault(uid, new HashSet<>()).remove(caller)) {
                return cmd(NO_REQUEST, "f=NN");
            }
            return cmd("0", "f=NN");
        }
        return cmd(Backend.MISSING, "a=" + enc(action));
    }

    private String delete(String caller, Map<String, String> p) {
        String uid = p.get("uid");
        if (uid == null || !friends.getOrDefault(caller, Set.of()).contains(uid)) {
            return cmd(NOT_FRIEND, "uid=" + enc(uid));
        }
        friends.get(caller).remove(uid);
        friends.getOrDefault(uid, new HashSet<>()).remove(caller);
        return cmd("0", "uid=" + enc(uid));
    }

    /** "/new?uid=a|b": the caller and the accounts named, the caller owning it. */
    private String newGroup(ChatServer server, String caller, Map<String, String> p) {
        List<String> invited = ids(p.get("uid"));
        invited.remove(caller);
        if (invited.isEmpty()) return cmd(Backend.MISSING, "uid=");
        for (String u : invited) {
            if (backend.account(u) == null) return cmd(Backend.NO_ACCOUNT, "uid=" + enc(u));
        }
        Group g = new Group(String.valueOf(nextGroup++));
        g.owner = caller;
        g.members.add(caller);
        g.members.addAll(invited);
        groups.put(g.gid, g);
        // the others learn of it as members added by the owner
        String joined = "MSG:G:N:" + time(now()) + ":" + caller + ":" + g.gid + ":" + id() + "|uid=" + enc(String.join(",", g.members));
        for (String u : invited) deliver(server, u, joined);
        return cmd("0", groupFields(g) + "&users=" + enc(String.join(",", g.members)));
    }

    private static String groupFields(Group g) {
        return "gid=" + enc(g.gid) + "&gName=" + enc(g.name) + "&gm=" + enc(g.owner) + "&ver=" + g.ver;
    }

    private String info(String gid) {
        Group g = gid == null ? null : groups.get(gid);
        if (g == null) return cmd(NO_GROUP, "gid=" + enc(gid));
        return cmd("0", groupFields(g) + "&users=" + g.members.size());
    }

    private String list(String gid) {
        Group g = gid == null ? null : groups.get(gid);
        if (g == null) return cmd(NO_GROUP, "gid=" + enc(gid));
        return cmd("0", "uid=" + enc(String.join(",", g.members)));
    }

    private String invite(ChatServer server, String caller, Map<String, String> p) {
        Group g = groups.get(p.get("gid"));
        if (g == null) return cmd(NO_GROUP, "gid=" + enc(p.get("gid")));
        if (!g.members.contains(caller)) return cmd(NOT_MEMBER, "gid=" + enc(g.gid));
        List<String> added = new ArrayList<>();
        for (String u : ids(p.get("uid"))) {
            if (backend.account(u) != null && !g.members.contains(u)) added.add(u);
        }
        if (added.isEmpty()) return cmd(ALREADY_MEMBER, "gid=" + enc(g.gid));
        g.members.addAll(added);
        g.ver++;
        String line = "MSG:G:N:" + time(now()) + ":" + caller + ":" + g.gid + ":" + id() + "|uid=" + enc(String.join(",", added));
        for (String u : g.members) deliver(server, u, line);
        return cmd("0", "gid=" + enc(g.gid));
    }

    private String quit(ChatServer server, String caller, Map<String, String> p) {
        Group g = groups.get(p.get("gid"));
        if (g == null || !g.members.contains(caller)) return cmd(NO_GROUP, "gid=" + enc(p.get("gid")));
        // the owner hands the group on before leaving it, unless no one else is left
        if (caller.equals(g.owner) && g.members.size() > 1) return cmd(OWNER_STAYS, "gid=" + enc(g.gid));
        g.members.remove(caller);
        g.saved.remove(caller);
        g.ver++;
        String line = "MSG:G:Q:" + time(now()) + ":" + caller + ":" + g.gid + ":" + id() + "|uid=" + enc(caller) + "&t=m";
        for (String u : g.members) deliver(server, u, line);
        return cmd("0", "gid=" + enc(g.gid));
    }

    private List<String> savedGroups(String caller) {
        List<String> out = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.contains(caller) && g.saved.contains(caller)) out.add(g.gid);
        }
        return out;
    }

    private String save(String caller, String gid, boolean save) {
        Group g = gid == null ? null : groups.get(gid);
        if (g == null) return cmd(NO_GROUP, "gid=" + enc(gid));
        if (!g.members.contains(caller)) return cmd(NOT_MEMBER, "gid=" + enc(gid));
        if (save) {
            g.saved.add(caller);
        } else {
            g.saved.remove(caller);
        }
        return cmd("0", "gid=" + enc(gid));
    }

    private String modify(ChatServer server, String caller, Map<String, String> p) {
        Group g = groups.get(p.get("gid"));
        if (g == null) return cmd(NO_GROUP, "gid=" + enc(p.get("gid")));
        if (!g.members.contains(caller)) return cmd(NOT_MEMBER, "gid=" + enc(g.gid));
        String name = dec(p.get("gName"));
        if (name == null || name.isEmpty()) return cmd(Backend.MISSING, "gid=" + enc(g.gid));
        g.name = name;
        g.ver++;
        String line = "MSG:G:G:" + time(now()) + ":" + caller + ":" + g.gid + ":" + id() + "|gName=" + enc(name)
                + "&ver=" + g.ver + "&users=" + g.members.size();
        for (String u : g.members) {
            if (!u.equals(caller)) deliver(server, u, line);
        }
        return cmd("0", "gid=" + enc(g.gid));
    }

    /** "/send/P/T?to:mid|fields" and "/send/G/T?gid:mid|fields". */
    private void send(ChatServer server, String caller, String path, String query) {
        String[] parts = path.split("/"); // "", "send", "P"|"G", type
        int bar = query.indexOf('|');
        String address = bar < 0 ? query : query.substring(0, bar);
        String fields = bar < 0 ? "" : query.substring(bar + 1);
        int colon = address.indexOf(':');
        String to = colon < 0 ? address : address.substring(0, colon);
        String mid = colon < 0 ? "" : address.substring(colon + 1);
        double t = now();
        if (parts.length < 4 || mid.isEmpty()) {
            server.push(caller, "CMD:SEND:" + Backend.MISSING + ":" + mid + ":" + time(t) + ":to=" + enc(to));
            return;
        }
        boolean group = "G".equalsIgnoreCase(parts[2]);
        String line = "MSG:" + (group ? "G" : "P") + ":" + parts[3] + ":" + time(t) + ":" + caller + ":" + to + ":" + mid + "|" + fields;
        String code = "0";
        if (group) {
            Group g = groups.get(to);
            if (g == null) {
                code = NO_GROUP;
            } else if (!g.members.contains(caller)) {
                code = NOT_MEMBER;
            } else {
                for (String u : g.members) {
                    if (!u.equals(caller)) deliver(server, u, line);
                }
            }
        } else if (!friends.getOrDefault(caller, Set.of()).contains(to)) {
            code = NOT_FRIEND;
        } else {
            deliver(server, to, line);
        }
        server.push(caller, "CMD:SEND:" + code + ":" + mid + ":" + time(t) + ":to=" + enc(to));
    }

    /** Pushes the message line to the account's chat socket, or holds it under its time. */
    private void deliver(ChatServer server, String accountID, String line) {
        if (!server.push(accountID, line)) {
            double t = Double.parseDouble(line.split(":", 5)[3]); // MSG:P|G:type:time:...
            held.computeIfAbsent(accountID, k -> new ArrayList<>()).add(new Held(t, line));
        }
    }

    private void link(String a, String b) {
        friends.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
        friends.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
        requests.getOrDefault(a, new HashSet<>()).remove(b);
        requests.getOrDefault(b, new HashSet<>()).remove(a);
    }

    /** Server time in seconds, strictly increasing, so messages keep their order. */
    private double now() {
        double t = System.currentTimeMillis() / 1000.0;
        lastTime = Math.max(t, lastTime + 0.001);
        return lastTime;
    }

    private static String time(double t) {
        return String.format(Locale.ROOT, "%.3f", t);
    }

    private static String id() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static List<String> ids(String s) {
        List<String> out = new ArrayList<>();
        if (s == null) return out;
        for (String u : dec(s).split("[|,]")) {
            if (!u.isEmpty() && !out.contains(u)) out.add(u);
        }
        return out;
    }

    static Map<String, String> params(String query) {
        Map<String, String> p = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return p;
    }

    private static String enc(String s) {
        return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String dec(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
