// Replacement for the app's servers, for tests and the start run: the sign-in module's system parameters (getParameterValue: the pages the terms and privacy links name).
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.util.Map;

/**
 * The system parameters the sign-in screens read by key (org.cyridor.oauth.ui.WebActivity asks
 * for the address of the page a link names). The other sign-in calls are answered in Backend.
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

    @Override
    public String answer(Backend backend, String path, Headers h, JsonObject body) {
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
