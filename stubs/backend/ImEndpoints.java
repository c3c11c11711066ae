// Replacement for the app's servers, for tests and the start run: the HTTP calls of the instant-message screens.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

/**
 * The IM screens' HTTP calls; the messages, friends and groups themselves go over the chat socket
 * (ImSocket).
 * <ul>
 * <li>/api/JM/social/searchUserInfoForAndroid {"content": mobile}: the account with that mobile,
 * {"accountID"}; ME0200809 when there is none.</li>
 * </ul>
 */
final class ImEndpoints implements Backend.Endpoints {
    static final String USER_NOT_FOUND = "ME0200809";

    @Override
    public String answer(Backend backend, String path, Headers h, JsonObject body) {
        switch (path) {
            case "/api/jm/social/searchuserinfoforandroid":
                return search(backend, h, body);
            default:
                return null;
        }
    }

    private static String search(Backend backend, Headers h, JsonObject body) {
        if (backend.caller(h) == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        String mobile = Backend.str(body, "content");
        if (mobile == null || mobile.isEmpty()) return Backend.fail(Backend.MISSING, "缺少必要参数");
        Backend.Account a = backend.accountByMobile(mobile);
        if (a == null) return Backend.fail(USER_NOT_FOUND, "用户不存在");
        JsonObject o = new JsonObject();
        o.addProperty("accountID", a.accountID);
        return Backend.ok(o);
    }
}
