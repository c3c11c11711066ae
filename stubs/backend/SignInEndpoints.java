// Replacement for the app's servers, for tests and the start run: the sign-in module's system parameters (getParameterValue: the pages the terms and privacy links name), and a plain stand-in for WeChat's sign-in servers (the code exchange and the user's profile).
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The system parameters the sign-in screens read by key (org.cyridor.oauth.ui.WebActivity asks
 * for the address of the page a link names). The other sign-in calls are answered in Backend.
 * <p>
 * WeChat's sign-in servers can't be had: GET /sns/oauth2/access_token exchanges a code that
 * {@link #weChatCode} handed out, once, for a token computed from it (an unknown or empty code is
 * refused, as WeChat answers: errcode and errmsg), and GET /sns/userinfo answers that token's
 * WeChat user.
 */
public final class SignInEndpoints implements Backend.Endpoints {
    static final String NO_OBJECT = "ME01004"; // 对象不存在

    private static final Map<String, String> PARAMETERS = Map.of(
            "SYS_USER_AGREEMENT_URL", "https://car.service.example/h5/agreement.html",
            "SYS_PRIVACY_POLICY_URL", "https://car.service.example/h5/privacy.html");

    /** The value the server holds for a parameter key, or null. */
    public static String parameter(String key) {
        return key == null ? null : PARAMETERS.get(key);
    }

    /** WeChat's users by the codes not yet exchanged, and by the tokens the codes were exchanged for: {openid, nickname}. */
    private static final Map<String, String[]> CODES = new HashMap<>();
    private static final Map<String, String[]> TOKENS = new HashMap<>();

    /** The code WeChat hands the app when its user (openid, nickname) agrees to sign in. */
    public static synchronized String weChatCode(String openid, String nickname) {
        String code = UUID.randomUUID().toString().replace("-", "");
        CODES.put(code, new String[]{openid, nickname});
        return code;
    }

    private static synchronized String weChat(String path, JsonObject query) {
        JsonObject o = new JsonObject();
        if (path.equals("/sns/oauth2/access_token")) {
            String code = Backend.str(query, "code");
            String[] user = code == null ? null : CODES.remove(code);
            if (user == null) return weChatError(40029, "invalid code");
            TOKENS.put("at" + code, user);
            o.addProperty("access_token", "at" + code);
            o.addProperty("expires_in", 7200);
            o.addProperty("refresh_token", "rt" + code);
            o.addProperty("openid", user[0]);
            o.addProperty("scope", "snsapi_userinfo");
            o.addProperty("unionid", "u" + user[0]);
            return o.toString();
        }
        String[] user = TOKENS.get(String.valueOf(Backend.str(query, "access_token")));
        if (user == null || !user[0].equals(Backend.str(query, "openid"))) return weChatError(40001, "invalid credential");
        o.addProperty("openid", user[0]);
        o.addProperty("nickname", user[1]);
        o.addProperty("sex", 1);
        o.addProperty("headimgurl", "");
        o.addProperty("unionid", "u" + user[0]);
        return o.toString();
    }

    private static String weChatError(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", message);
        return o.toString();
    }

    @Override
    public String answer(Backend backend, String path, Headers h, JsonObject body) {
        if (path.equals("/sns/oauth2/access_token") || path.equals("/sns/userinfo")) {
            return weChat(path, body);
        }
        if (!"/api/p/system/getparametervalue".equals(path)) {
            return null;
        }
        String key = Backend.str(body, "key");
        String value = parameter(key);
        if (value == null) return Backend.fail(NO_OBJECT, "参数不存在");
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("value", value);
        return Backend.ok(o);
    }
}
