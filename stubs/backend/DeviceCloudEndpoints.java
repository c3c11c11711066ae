// Replacement for the app's device cloud servers (dcloud), for tests and the start run: client IDs, the cloud login and GPS tokens over HTTP, and the push socket that the app's MLCP connection sends its status frames to; state in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device cloud (com.cyridor.library.dcloud). Every HTTP call carries the headers timestamp,
 * sdkVer, mirrtalkID (once the device has one) and sign: the SHA-1 (upper-case hex) of the keys
 * and values of those headers, the body's fields and "secret", sorted by key and joined
 * (DCSha1Util); a call with another sign is refused.
 * <ul>
 * <li>/dcloud/getMirrtalkID {imei,...}: the device's client ID, the same for the same IMEI.</li>
 * <li>/dcloud/login (header mirrtalkID of an issued ID): the push server {url, port, heart,
 * askTime, mergeNum} with a new gpsToken for the device alone (the login names no account).</li>
 * <li>/dcloud/getGpsToken {mirrtalkID, accountID}: a new gpsToken; with an accountID it is issued
 * to that account only while the account is signed in (has its app login), otherwise refused;
 * without one it is the device's alone. The answer {acountID, gpsToken} names the account.</li>
 * </ul>
 * Each new token replaces the device's earlier one. The push socket reads frames of header 0x10
 * 0x00, an action byte (0 login, 1 heartbeat, 2 status), a 4-byte big-endian length and the
 * payload. The first frame must be the login "M=id&amp;A=account&amp;N=token": the device's
 * current token, and the account it was issued to, if any; otherwise the server closes the
 * connection. A status payload is JSON {"T","screen","vol","gps":[{"T","N","E","V","A","D"}]};
 * its fixes are kept with the device and the token's account. Every accepted frame is answered
 * with an empty frame of the same action. A frame the server can't read closes the connection.
 */
public final class DeviceCloudEndpoints implements Backend.Endpoints {
    /** The key the sign is made with (DCSha1Util). */
    static final String SECRET = "YOUR_SECRET_KEY";
    // This server's own failures (the app retries on any code but "0").
    static final String BAD_SIGN = "ME04001";
    static final String NO_DEVICE = "ME04002";
    static final String NOT_SIGNED_IN = "ME04003";

    /** Push connection settings given in the login answer: heartbeat, answer timeout (seconds). */
    static final int HEART_SECONDS = 1;
    static final int ASK_SECONDS = 3;
    /** Heartbeats with an unchanged position before the status is sent again. */
    static final int MERGE_NUM = 5;
    static final int MAX_PAYLOAD = 64 * 1024;
    static final byte ACTION_LOGIN = 0, ACTION_HEART = 1, ACTION_STATUS = 2;

    static final DeviceCloudEndpoints INSTANCE = new DeviceCloudEndpoints();

    /** A device's current token and the account it was issued to (null: the device alone). */
    private static final class Token {
        final String value;
        final String accountID;

        Token(String value, String accountID) {
            this.value = value;
            this.accountID = accountID;
        }
    }

    /** A connection that has logged in. */
    private static final class Link {
        final Socket socket;
        String mirrtalkID;
        String accountID;

        Link(Socket socket) {
            this.socket = socket;
        }
    }

    private final Map<String, String> idByImei = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final List<Map<String, String>> fixes = new ArrayList<>();
    private final Set<Link> links = ConcurrentHashMap.newKeySet();
    private int refusedLogins = 0;
    private int unreadableFrames = 0;
    private long nextID = 1;
    private ServerSocket server;

    // ---- HTTP ----

    @Override
    public String answer(Backend backend, String path, Headers h, JsonObject b) {
        switch (path) {
            case "/dcloud/getmirrtalkid":
            case "/dcloud/login":
            case "/dcloud/getgpstoken":
                break;
            default:
                return null;
        }
        if (!signed(h, b)) return Backend.fail(BAD_SIGN, "签名错误");
        synchronized (this) {
            switch (path) {
                case "/dcloud/getmirrtalkid":
                    return mirrtalkID(b);
                case "/dcloud/login":
                    return login(h.getFirst("mirrtalkID"));
                default:
                    return gpsToken(backend, h.getFirst("mirrtalkID"), b);
            }
        }
    }

    private String mirrtalkID(JsonObject b) {
        String imei = Backend.str(b, "imei");
        if (imei == null || imei.isEmpty()) return Backend.fail(Backend.MISSING, "缺少必要参数");
        String id = idByImei.computeIfAbsent(imei, k -> "MT" + (nextID++));
        JsonObject o = new JsonObject();
        o.addProperty("mirrtalkID", id);
        return Backend.ok(o);
    }

    private String login(String mirrtalkID) {
        if (!idByImei.containsValue(mirrtalkID)) return Backend.fail(NO_DEVICE, "设备未注册");
        JsonObject server = new JsonObject();
        server.addProperty("url", "127.0.0.1");
        server.addProperty("port", port());
        server.addProperty("heart", HEART_SECONDS);
        server.addProperty("askTime", ASK_SECONDS);
        server.addProperty("mergeNum", MERGE_NUM);
        server.addProperty("gpsToken", issue(mirrtalkID, null));
        JsonObject o = new JsonObject();
        o.add("gpsServer", server);
        return Backend.ok(o);
    }

    private String gpsToken(Backend backend, String header, JsonObject b) {
        String mirrtalkID = Backend.str(b, "mirrtalkID");
        if (mirrtalkID == null || !mirrtalkID.equals(header) || !idByImei.containsValue(mirrtalkID)) {
            return Backend.fail(NO_DEVICE, "设备未注册");
        }
        String accountID = Backend.str(b, "accountID");
        if (accountID != null && accountID.isEmpty()) accountID = null;
        if (accountID != null) {
            Backend.Account a = backend.account(accountID);
            if (a == null || a.tokenCode == null) return Backend.fail(NOT_SIGNED_IN, "账号未登录");
        }
        JsonObject o = new JsonObject();
        o.addProperty("acountID", accountID == null ? "" : accountID);
        o.addProperty("gpsToken", issue(mirrtalkID, accountID));
        return Backend.ok(o);
    }

    private String issue(String mirrtalkID, String accountID) {
        String value = UUID.randomUUID().toString().replace("-", "");
        tokens.put(mirrtalkID, new Token(value, accountID));
        return value;
    }

    /** The sign DCSha1Util makes over the headers, the secret and the body's fields. */
    private static boolean signed(Headers h, JsonObject b) {
        String sign = h.getFirst("sign");
        if (sign == null) return false;
        Map<String, String> fields = new TreeMap<>();
        for (String key : new String[]{"mirrtalkID", "timestamp", "sdkVer"}) {
            if (h.getFirst(key) != null) fields.put(key, h.getFirst(key));
        }
        fields.put("secret", SECRET);
        flatten(b, fields);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) sb.append(e.getKey()).append(e.getValue());
        return sign.equalsIgnoreCase(sha1(sb.toString()));
    }

    private static void flatten(JsonElement e, Map<String, String> into) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                if (f.getValue().isJsonPrimitive()) {
                    into.put(f.getKey(), f.getValue().getAsString());
                } else if (!f.getValue().isJsonNull()) {
                    flatten(f.getValue(), into);
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) flatten(x, into);
        }
    }

    private static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the push socket ----

    /** The push socket's port on 127.0.0.1, opened on first use. */
    private synchronized int port() {
        if (server == null) {
            try {
                server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Thread t = new Thread(this::accept, "backend-dcloud");
            t.setDaemon(true);
            t.start();
        }
        return server.getLocalPort();
    }

    private void accept() {
        while (true) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(new Link(s)), "backend-dcloud-link");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Link link) {
        try (Socket s = link.socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int h0 = in.read();
                if (h0 < 0) return; // closed by the device
                int h1 = in.readUnsignedByte();
                int action = in.readUnsignedByte();
                int length = in.readInt();
                if (h0 != 0x10 || h1 != 0x00 || action > ACTION_STATUS || length < 0 || length > MAX_PAYLOAD) {
                    unreadable();
                    return;
                }
                byte[] payload = new byte[length];
                in.readFully(payload);
                if (!take(link, action, new String(payload, StandardCharsets.UTF_8))) {
                    return;
                }
                out.write(new byte[]{0x10, 0x00, (byte) action, 0, 0, 0, 0});
                out.flush();
            }
        } catch (IOException e) {
            // the connection ended
        } finally {
            links.remove(link);
        }
    }

    /** Acts on one frame; false when the connection is to be closed. */
    private synchronized boolean take(Link link, int action, String payload) {
        if (link.mirrtalkID == null) {
            if (action != ACTION_LOGIN) {
                refusedLogins++;
                return false;
            }
            Map<String, String> login = new HashMap<>();
            for (String pair : payload.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) login.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            Token t = tokens.get(login.get("M"));
            if (t == null || !t.value.equals(login.get("N"))
                    || (t.accountID != null && !t.accountID.equals(login.get("A")))) {
                refusedLogins++;
                return false;
            }
            link.mirrtalkID = login.get("M");
            link.accountID = t.accountID;
            links.add(link);
            return true;
        }
        if (action == ACTION_STATUS) {
            JsonArray gps;
            try {
                gps = JsonParser.parseString(payload).getAsJsonObject().getAsJsonArray("gps");
                for (JsonElement e : gps) {
                    JsonObject p = e.getAsJsonObject();
                    Map<String, String> fix = new LinkedHashMap<>();
                    fix.put("mirrtalkID", link.mirrtalkID);
                    fix.put("accountID", link.accountID);
                    fix.put("T", p.get("T").getAsString());
                    fix.put("N", p.get("N").getAsString());
                    fix.put("E", p.get("E").getAsString());
                    fixes.add(fix);
                }
            } catch (RuntimeException e) {
                unreadableFrames++;
                return false;
            }
        }
        return true;
    }

    private synchronized void unreadable() {
        unreadableFrames++;
    }

    // ---- for tests ----

    /** The fixes received, oldest first: mirrtalkID, accountID (null: the device alone), T, N, E. */
    public static List<Map<String, String>> fixes() {
        synchronized (INSTANCE) {
            List<Map<String, String>> copy = new ArrayList<>();
            for (Map<String, String> f : INSTANCE.fixes) copy.add(new LinkedHashMap<>(f));
            return copy;
        }
    }

    /** The devices connected and logged in now, by client ID (a device may hold more than one). */
    public static List<String> connected() {
        List<String> ids = new ArrayList<>();
        for (Link l : INSTANCE.links) ids.add(l.mirrtalkID);
        return ids;
    }

    /** How many logins the push socket refused, and how many frames it could not read. */
    public static Map<String, Integer> refusals() {
        synchronized (INSTANCE) {
            Map<String, Integer> m = new HashMap<>();
            m.put("logins", INSTANCE.refusedLogins);
            m.put("frames", INSTANCE.unreadableFrames);
            return m;
        }
    }

    /** The account the device's current token was issued to ("" for the device alone), or null when it has none. */
    public static String tokenAccount(String mirrtalkID) {
        synchronized (INSTANCE) {
            Token t = INSTANCE.tokens.get(mirrtalkID);
            return t == null ? null : t.accountID == null ? "" : t.accountID;
        }
    }

    /** The server ends the device's session, as when its token expires: the token is void and its connections are closed. */
    public static void endSession(String mirrtalkID) {
        synchronized (INSTANCE) {
            INSTANCE.tokens.remove(mirrtalkID);
        }
        for (Link l : INSTANCE.links) {
            if (mirrtalkID.equals(l.mirrtalkID)) {
                try {
                    l.socket.close();
                } catch (IOException e) {
                    // closed already
                }
            }
        }
    }

    /** Forgets what was received. */
    public static void clear() {
        synchronized (INSTANCE) {
            INSTANCE.fixes.clear();
            INSTANCE.refusedLogins = 0;
            INSTANCE.unreadableFrames = 0;
        }
    }
}
