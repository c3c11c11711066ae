// Replacement for the app's servers, for tests and the start run: one HTTP server (sign-in, app login, tokens, user info, channels) and the TCP chat sockets, all on 127.0.0.1, state in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

/**
 * Answers every request that CommonClient sends when the system property {@code cyridor.backend}
 * points here (the client keeps path and query and swaps scheme, host and port). Answers have the
 * shape JsonUtils.getResult reads: {"ERRORCODE":"0","RESULT":...}; a failure carries another code
 * and RESULT {"msg":"..."}. Paths are matched without regard to case, whichever host they were
 * meant for. Unknown paths get a plain success with an empty object; a GET of one is not found
 * (404), and a GET of an object stored in the object store (PostEndpoints) answers its bytes.
 */
public final class Backend {
    // Codes the app itself knows (AliveSocket's table).
    static final String MISSING = "ME01000";        // 缺少必要参数
    static final String NO_ACCOUNT = "ME01001";     // 账号不存在
    static final String BAD_TOKEN = "ME01003";      // 安全令牌匹配失败
    static final String NO_CHANNEL = "ME01006";     // 频道不存在
    static final String NOT_IN_CHANNEL = "ME01007"; // 用户不在该频道
    static final String TOKEN_EXPIRED = "ME01040";  // msgToken 过期: the client refreshes it
    // This server's own sign-in failures (the client treats any code but "0" and "-1" as failure).
    static final String WRONG_PASSWORD = "ME02001";
    static final String WRONG_CODE = "ME02002";
    static final String MOBILE_TAKEN = "ME02003";
    static final String WX_UNBOUND = "ME02004";
    static final String PASSWORDS_DIFFER = "ME02005";
    static final String NICKNAME_TAKEN = "ME02006";

    /** The channel slot (gt) that /channel/changeChannel fills, and the channel for "-1". */
    static final String CHANNEL_TYPE = "hz";
    static final String DEFAULT_CHANNEL = "10000";
    static final int HEART_SECONDS = 30;
    static final long TOKEN_SECONDS = 30L * 24 * 3600;

    /** One user. Fields are read by tests; the server changes them under the Backend's lock. */
    public static final class Account {
        public final String accountID;
        public String mobile;
        /** As the client sends it: MD5(SHA1(p) + CRC32(p)), see {@link #passwordHash}. */
        public String password;
        public String nickname = "";
        public String gender = "3";
        public String headPic = "";
        public String cityCode = "";
        public String wxAccount;
        public boolean anonymous;
        /** Sign-in tokens (oauth), sent back by /login in the accessToken header. */
        public String accessToken;
        public String refreshToken;
        public long accessTokenExpiration;
        public long refreshTokenExpiration;
        /** App login tokens: tokenCode for HTTP, msgToken for the message socket, chatMsgToken for the chat socket. */
        public String tokenCode;
        public String msgToken;
        public String chatMsgToken;
        /** The channel in the CHANNEL_TYPE slot, set by /channel/changeChannel. */
        public String mainChannel;

        Account(String accountID) {
            this.accountID = accountID;
        }
    }

    static final class Channel {
        final String gID;
        final Set<String> members = new LinkedHashSet<>();

        Channel(String gID) {
            this.gID = gID;
        }
    }

    private static Backend instance;

    private final HttpServer http;
    final ChatServer chat;
    private final ChatServer msg;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byMobile = new HashMap<>();
    private final Map<String, Account> byWx = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> retiredTokens = new HashSet<>();
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    private long nextAccountID = 1000001;

    private Backend() throws IOException {
        chat = new ChatServer(this, true);
        msg = new ChatServer(this, false);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the servers once per JVM and points CommonClient at them (before CommonClient loads). */
    public static synchronized Backend start() {
        if (instance == null) {
            try {
                instance = new Backend();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("cyridor.backend", "http://127.0.0.1:" + instance.httpPort());
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        Backend b = start();
        System.out.println("cyridor.backend=" + System.getProperty("cyridor.backend")
                + " chat=" + b.chatPort() + " msg=" + b.msgPort());
        Thread.currentThread().join();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** The chat socket (tag 16 in MtNetUtil): login, heartbeats, channel messages. */
    public int chatPort() {
        return chat.port();
    }

    /** The message (command) socket (tag 32 in MtNetUtil): login and heartbeats. */
    public int msgPort() {
        return msg.port();
    }

    // ---- for tests ----

    /** The last verification code generated for this mobile and not yet used, or null. */
    public synchronized String lastVerifyCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized Account account(String accountID) {
        return accounts.get(accountID);
    }

    public synchronized Account accountByMobile(String mobile) {
        return byMobile.get(mobile);
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    /** A registered account whose password is the plain text given (stored hashed as the client sends it). */
    public synchronized Account addAccount(String mobile, String password) {
        Account a = create(mobile);
        a.password = passwordHash(password);
        return a;
    }

    /** Who is in the channel, in order of joining (empty for an unknown channel). */
    public synchronized List<String> channelMembers(String gID) {
        Channel c = channels.get(gID);
        return c == null ? new ArrayList<>() : new ArrayList<>(c.members);
    }

    /** The client's hash (org.cyridor.oauth.net.NetWrapper.password): MD5(hex SHA-1 + decimal CRC32), lower-case hex. */
    public static String passwordHash(String password) {
        CRC32 crc = new CRC32();
        crc.update(password.getBytes());
        String inner = hex(digest("SHA-1", password.getBytes(StandardCharsets.UTF_8))) + crc.getValue();
        return hex(digest("MD5", inner.getBytes(StandardCharsets.UTF_8)));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String answer = null;
        String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
        boolean get = "GET".equals(ex.getRequestMethod());
        byte[] stored = get ? PostEndpoints.INSTANCE.stored(path) : null;
        try {
            JsonObject body = parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // a GET's query stands in for its body
            String query = ex.getRequestURI().getRawQuery();
            if (query != null && body.size() == 0) {
                ImSocket.params(query).forEach((k, v) -> body.addProperty(k, ImSocket.dec(v)));
            }
            synchronized (this) {
                if (stored == null) answer = dispatch(path, ex.getRequestHeaders(), body);
            }
        } catch (RuntimeException e) {
            answer = fail(MISSING, String.valueOf(e));
        }
        if (answer == null && stored == null && get) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        // a GET of a stored object answers its bytes, typed by its name
        String type = stored == null ? "application/json; charset=utf-8" : URLConnection.guessContentTypeFromName(path);
        byte[] out = stored != null ? stored : (answer == null ? ok(new JsonObject()) : answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String dispatch(String path, Headers h, JsonObject b) {
        switch (path) {
            // sign-in (org.cyridor.oauth and the app's own copies of these calls)
            case "/api/checklogin":
                return checkLogin(b);
            case "/api/getdynamicpwd":
                return sendCode(str(b, "mobile"));
            case "/api/checkverifycodelogin":
                return codeLogin(b);
            case "/api/getregisterverifycode":
                return registerCode(b);
            case "/api/registeruser":
                return register(b);
            case "/api/resetpwdverifycode":
                return resetCode(b);
            case "/api/updateuserpwd":
                return updatePassword(b);
            case "/api/wxcheckmoblie":
                return wxCheck(b);
            case "/api/wxbindmobileregister":
                return wxBind(b);
            // app login and tokens
            case "/login":
                return login(h);
            case "/login/anonymous":
                return anonymousLogin();
            case "/refresh/msgtoken":
                return refreshMsgToken(h, b);
            // user info
            case "/channel/getuserinfo":
                return getUserInfo(h, b);
            case "/account/modifyuserinfo":
                return modifyUserInfo(h, b);
            case "/api/updateuserinfo":
                return updateUserInfo(b);
            case "/api/checknickname":
                return checkNickName(b);
            // channels
            case "/channel/changechannel":
                return changeChannel(h, b);
            case "/channel/getchannelinfo":
                return channelInfo(b);
            case "/channel/getchannelusers":
                return channelUsers(b);
            case "/api/channel/joinrichannel":
            case "/api/umsg/joinchannel":
                return joinOrLeave(h, b, true);
            case "/api/channel/quitrichannel":
            case "/api/umsg/outchannel":
                return joinOrLeave(h, b, false);
            default:
                for (Endpoints area : AREAS) {
                    String answer = area.answer(this, path, h, b);
                    if (answer != null) {
                        return answer;
                    }
                }
                return null;
        }
    }

    /** The endpoints of one part of the app, each in its own file. */
    interface Endpoints {
        /** The answer to a request on path, or null when the path is not this part's. */
        String answer(Backend backend, String path, Headers h, JsonObject body);
    }

    /** Every part's endpoints, asked in turn for a path the switch above does not know. */
    private static final List<Endpoints> AREAS = List.of(new SignInEndpoints(), HomeEndpoints.get(),
            new UpdateEndpoints(), new DeviceEndpoints(), PostEndpoints.INSTANCE, new ImEndpoints(),
            new ChatEndpoints(), LiveEndpoints.INSTANCE, ServiceEndpoints.INSTANCE, DeviceCloudEndpoints.INSTANCE);

    // ---- sign-in ----

    private String checkLogin(JsonObject b) {
        String mobile = str(b, "username");
        String password = str(b, "password");
        if (empty(mobile) || empty(password)) return fail(MISSING, "缺少必要参数");
        Account a = byMobile.get(mobile);
        if (a == null) return fail(NO_ACCOUNT, "账号不存在");
        if (!password.equals(a.password)) return fail(WRONG_PASSWORD, "密码错误");
        return ok(signIn(a));
    }

    private String sendCode(String mobile) {
        if (empty(mobile)) return fail(MISSING, "缺少必要参数");
        codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return ok(new JsonObject());
    }

    /** True, and the code is used up, when it is the one last sent to this mobile. */
    private boolean takeCode(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) return false;
        codes.remove(mobile);
        return true;
    }

    /** Code login; a mobile seen for the first time gets a new account. */
    private String codeLogin(JsonObject b) {
        String mobile = str(b, "mobile");
        if (empty(mobile)) return fail(MISSING, "缺少必要参数");
        if (!takeCode(mobile, str(b, "verifyCode"))) return fail(WRONG_CODE, "验证码错误");
        Account a = byMobile.get(mobile);
        return ok(signIn(a != null ? a : create(mobile)));
    }

    private String registerCode(JsonObject b) {
        String mobile = str(b, "mobile");
        if (byMobile.containsKey(mobile)) return fail(MOBILE_TAKEN, "该手机号已注册");
        return sendCode(mobile);
    }

    private String register(JsonObject b) {
        String mobile = str(b, "username");
        String password = str(b, "password");
        if (empty(mobile) || empty(password)) return fail(MISSING, "缺少必要参数");
        if (byMobile.containsKey(mobile)) return fail(MOBILE_TAKEN, "该手机号已注册");
        if (!takeCode(mobile, str(b, "verifyCode"))) return fail(WRONG_CODE, "验证码错误");
        Account a = create(mobile);
        a.password = password;
        return ok(signIn(a));
    }

    private String resetCode(JsonObject b) {
        String mobile = str(b, "mobile");
        if (!empty(mobile) && !byMobile.containsKey(mobile)) return fail(NO_ACCOUNT, "账号不存在");
        return sendCode(mobile);
    }

    private String updatePassword(JsonObject b) {
        String mobile = str(b, "mobile");
        String password = str(b, "password");
        if (empty(mobile) || empty(password)) return fail(MISSING, "缺少必要参数");
        Account a = byMobile.get(mobile);
        if (a == null) return fail(NO_ACCOUNT, "账号不存在");
        if (!password.equals(str(b, "rePassword"))) return fail(PASSWORDS_DIFFER, "两次密码不一致");
        if (!takeCode(mobile, str(b, "verifyCode"))) return fail(WRONG_CODE, "验证码错误");
        a.password = password;
        return ok(new JsonObject());
    }

    private String wxCheck(JsonObject b) {
        Account a = byWx.get(str(b, "account"));
        if (a == null) return fail(WX_UNBOUND, "未绑定手机号");
        return ok(signIn(a));
    }

    /** Binds the WeChat account to the mobile's account, made here if the mobile is new. */
    private String wxBind(JsonObject b) {
        String wx = str(b, "account");
        String mobile = str(b, "mobile");
        if (empty(wx) || empty(mobile)) return fail(MISSING, "缺少必要参数");
        if (!takeCode(mobile, str(b, "verifyCode"))) return fail(WRONG_CODE, "验证码错误");
        Account a = byMobile.get(mobile);
        if (a == null) {
            a = create(mobile);
            if (!empty(str(b, "nickname"))) a.nickname = str(b, "nickname");
            if (!empty(str(b, "sex"))) a.gender = str(b, "sex");
            if (!empty(str(b, "headPic"))) a.headPic = avatar(a, str(b, "headPic"));
        }
        if (a.wxAccount != null) byWx.remove(a.wxAccount);
        a.wxAccount = wx;
        byWx.put(wx, a);
        return ok(signIn(a));
    }

    private Account create(String mobile) {
        Account a = new Account(String.valueOf(nextAccountID++));
        accounts.put(a.accountID, a);
        if (mobile != null) {
            a.mobile = mobile;
            a.nickname = mobile;
            byMobile.put(mobile, a);
        }
        return a;
    }

    /** New sign-in tokens; the answer is what JMAuthInfo reads. */
    private JsonObject signIn(Account a) {
        long now = System.currentTimeMillis() / 1000;
        a.accessToken = token();
        a.refreshToken = token();
        a.accessTokenExpiration = now + TOKEN_SECONDS;
        a.refreshTokenExpiration = now + 2 * TOKEN_SECONDS;
        JsonObject o = new JsonObject();
        o.addProperty("accountID", a.accountID);
        o.addProperty("mobile", nz(a.mobile));
        o.addProperty("nickname", nz(a.nickname));
        o.addProperty("username", nz(a.mobile));
        o.addProperty("gender", nz(a.gender));
        o.addProperty("accessToken", a.accessToken);
        o.addProperty("refreshToken", a.refreshToken);
        o.addProperty("accessTokenExpiration", a.accessTokenExpiration);
        o.addProperty("refreshTokenExpiration", a.refreshTokenExpiration);
        return o;
    }

    // ---- app login and tokens ----

    /** Account login: headers accountID and accessToken (the sign-in token). */
    private String login(Headers h) {
        Account a = accounts.get(h.getFirst("accountID"));
        if (a == null) return fail(NO_ACCOUNT, "账号不存在");
        String t = h.getFirst("accessToken");
        if (t == null || !t.equals(a.accessToken)) return fail(BAD_TOKEN, "安全令牌匹配失败");
        return ok(appLogin(a));
    }

    /** A new guest account on every call. */
    private String anonymousLogin() {
        Account a = create(null);
        a.anonymous = true;
        return ok(appLogin(a));
    }

    /** New app tokens; the answer is what MtLoginInfo reads (MtUserInfo.validate/parseInfo). */
    private JsonObject appLogin(Account a) {
        a.tokenCode = token();
        a.msgToken = replace(a.msgToken);
        a.chatMsgToken = replace(a.chatMsgToken);
        JsonObject base = new JsonObject();
        base.addProperty("msgServer", "127.0.0.1");
        base.addProperty("msgPort", msgPort());
        base.addProperty("heart", HEART_SECONDS);
        base.addProperty("askTime", HEART_SECONDS);
        base.addProperty("mustLogin", false);
        JsonObject chatInfo = new JsonObject();
        chatInfo.addProperty("msgServer", "127.0.0.1");
        chatInfo.addProperty("msgPort", chatPort());
        chatInfo.addProperty("heart", HEART_SECONDS);
        chatInfo.addProperty("askTime", HEART_SECONDS);
        chatInfo.addProperty("chatMsgToken", a.chatMsgToken);
        JsonObject o = new JsonObject();
        o.addProperty("accountID", a.accountID);
        o.addProperty("tokenCode", a.tokenCode);
        o.addProperty("msgToken", a.msgToken);
        o.add("base", base);
        o.add("chat", chatInfo);
        o.add("userInfo", userInfo(a));
        return o;
    }

    /** Body {"accountID","t":"im"} renews the chat socket token; an empty body the message socket token. */
    private String refreshMsgToken(Headers h, JsonObject b) {
        Account a = caller(h);
        if (a == null) return fail(BAD_TOKEN, "安全令牌匹配失败");
        String t;
        if ("im".equals(str(b, "t"))) {
            t = a.chatMsgToken = replace(a.chatMsgToken);
        } else {
            t = a.msgToken = replace(a.msgToken);
        }
        JsonObject o = new JsonObject();
        o.addProperty("accountID", a.accountID);
        o.addProperty("msgToken", t);
        return ok(o);
    }

    /** The account named by the accountID header, when its tokenCode or accessToken header matches. */
    Account caller(Headers h) {
        Account a = accounts.get(h.getFirst("accountID"));
        if (a == null) return null;
        String tokenCode = h.getFirst("tokenCode");
        String accessToken = h.getFirst("accessToken");
        if (tokenCode != null && tokenCode.equals(a.tokenCode)) return a;
        if (accessToken != null && accessToken.equals(a.accessToken)) return a;
        return null;
    }

    /** Socket login check: "0", or the error code the client acts on. */
    synchronized String checkSocketToken(String accountID, String token, boolean chatSocket) {
        Account a = accountID == null ? null : accounts.get(accountID);
        if (a == null) return NO_ACCOUNT;
        if (token != null && token.equals(chatSocket ? a.chatMsgToken : a.msgToken)) return "0";
        if (token != null && retiredTokens.contains(token)) return TOKEN_EXPIRED;
        return BAD_TOKEN;
    }

    private String replace(String old) {
        if (old != null) retiredTokens.add(old);
        return token();
    }

    // ---- user info ----

    /** What GetUserInfo / MtPersonableInfo read. */
    private static JsonObject userInfo(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("accountID", a.accountID);
        o.addProperty("nickName", nz(a.nickname));
        o.addProperty("headPic", nz(a.headPic));
        int sex;
        try {
            sex = Integer.parseInt(a.gender);
        } catch (NumberFormatException e) {
            sex = 3;
        }
        o.addProperty("sex", sex);
        o.addProperty("cityCode", nz(a.cityCode));
        o.addProperty("isVIP", 0);
        o.addProperty("vipDate", "");
        return o;
    }

    private String getUserInfo(Headers h, JsonObject b) {
        if (caller(h) == null) return fail(BAD_TOKEN, "安全令牌匹配失败");
        Account a = accounts.get(str(b, "accountID"));
        if (a == null) return fail(NO_ACCOUNT, "账号不存在");
        return ok(userInfo(a));
    }

    /** An avatar sent as picture data (base64), as the app sends one, is stored in the object store and its address kept. */
    private static String avatar(Account a, String pic) {
        return empty(pic) || pic.contains("://") ? pic : PostEndpoints.INSTANCE.keepAvatar(a.accountID, pic);
    }

    private static void applyProfile(Account a, JsonObject b) {
        if (str(b, "nickName") != null) a.nickname = str(b, "nickName");
        if (str(b, "headPic") != null) a.headPic = avatar(a, str(b, "headPic"));
        if (str(b, "cityCode") != null) a.cityCode = str(b, "cityCode");
        if (str(b, "sex") != null) a.gender = str(b, "sex");
    }

    /** The app host's call: the caller changes its own profile. */
    private String modifyUserInfo(Headers h, JsonObject b) {
        Account a = caller(h);
        if (a == null) return fail(BAD_TOKEN, "安全令牌匹配失败");
        applyProfile(a, b);
        return ok(userInfo(a));
    }

    /** The sign-in host's call: its headers carry no account, the body names it. */
    private String updateUserInfo(JsonObject b) {
        Account a = accounts.get(str(b, "accountID"));
        if (a == null) return fail(NO_ACCOUNT, "账号不存在");
        applyProfile(a, b);
        return ok(userInfo(a));
    }

    private String checkNickName(JsonObject b) {
        String nick = str(b, "nickName");
        if (empty(nick)) return fail(MISSING, "缺少必要参数");
        for (Account a : accounts.values()) {
            if (nick.equals(a.nickname) && !a.accountID.equals(str(b, "accountID"))) {
                return fail(NICKNAME_TAKEN, "昵称已被占用");
            }
        }
        return ok(new JsonObject());
    }

    // ---- channels ----

    Channel channel(String gID) {
        return channels.computeIfAbsent(gID, Channel::new);
    }

    /**
     * Moves the caller into the channel ("-1": the default channel) in the CHANNEL_TYPE slot, and
     * tells its chat socket with a c2c message, on which the client asks getChannelInfo.
     */
    private String changeChannel(Headers h, JsonObject b) {
        Account a = caller(h);
        if (a == null) return fail(BAD_TOKEN, "安全令牌匹配失败");
        String gID = str(b, "channelID");
        if (empty(gID) || "-1".equals(gID)) gID = DEFAULT_CHANNEL;
        String old = a.mainChannel;
        if (old != null && !old.equals(gID) && channels.containsKey(old)) {
            channels.get(old).members.remove(a.accountID);
        }
        Channel c = channel(gID);
        c.members.add(a.accountID);
        a.mainChannel = gID;
        JsonObject c2c = new JsonObject();
        c2c.addProperty("gt", CHANNEL_TYPE);
        c2c.addProperty("gID", old != null ? old : gID);
        c2c.addProperty("newgID", gID);
        c2c.addProperty("ol", String.valueOf(c.members.size()));
        chat.push(a.accountID, ChatServer.frame("c2c", "0", gID, "c2c", c2c));
        return ok(channelJson(c));
    }

    /** What GetChannels reads. */
    private static JsonObject channelJson(Channel c) {
        JsonObject o = new JsonObject();
        o.addProperty("gID", c.gID);
        o.addProperty("gt", CHANNEL_TYPE);
        o.addProperty("gn", "频道" + c.gID);
        o.addProperty("gtn", "频道");
        o.addProperty("tp", "");
        o.addProperty("ol", String.valueOf(c.members.size()));
        return o;
    }

    private String channelInfo(JsonObject b) {
        Channel c = channels.get(str(b, "gID"));
        if (c == null) return fail(NO_CHANNEL, "频道不存在");
        return ok(channelJson(c));
    }

    /**
     * The channel's members, the latest to join first: the app takes in only the first 20 it does
     * not know yet, and the members of earlier tests' apps stay in the channel.
     */
    private String channelUsers(JsonObject b) {
        Channel c = channels.get(str(b, "channelID"));
        if (c == null) return fail(NO_CHANNEL, "频道不存在");
        List<String> newestFirst = new ArrayList<>(c.members);
        Collections.reverse(newestFirst);
        JsonArray users = new JsonArray();
        for (String id : newestFirst) users.add(id);
        return ok(users);
    }

    /** Radio (joinRIChannel / quitRIChannel) and service (UMsg joinChannel / outChannel) channels. */
    private String joinOrLeave(Headers h, JsonObject b, boolean join) {
        Account a = caller(h);
        if (a == null) return fail(BAD_TOKEN, "安全令牌匹配失败");
        String gID = str(b, "channelID");
        if (empty(gID)) return fail(MISSING, "缺少必要参数");
        if (join) {
            channel(gID).members.add(a.accountID);
        } else if (channels.containsKey(gID)) {
            channels.get(gID).members.remove(a.accountID);
        }
        return ok(new JsonObject());
    }

    /** Members of the channel, or null when the sender is not one of them. */
    synchronized List<String> membersFor(String gID, String sender) {
        Channel c = gID == null ? null : channels.get(gID);
        if (c == null || !c.members.contains(sender)) return null;
        return new ArrayList<>(c.members);
    }

    // ---- helpers ----

    static String ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("ERRORCODE", "0");
        o.add("RESULT", result);
        return o.toString();
    }

    static String fail(String code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("msg", msg);
        JsonObject o = new JsonObject();
        o.addProperty("ERRORCODE", code);
        o.add("RESULT", r);
        return o.toString();
    }

    static JsonObject parseObject(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
