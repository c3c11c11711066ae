// Replacement for the app's servers, for tests and the start run: the driving screen's endpoints (live list, object store, channel extras), state in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * The endpoints of the driving screen (ChatActivity) and the parts it opens. Called under the
 * Backend's lock.
 * <ul>
 * <li>The object store (Saver): a request whose body carries {"objectKey","content" (base64)}
 * stores the content at the request's path, which is the object's address; a request on that
 * path without content answers {"objectKey","content"} of the stored object (the Backend writes
 * every answer as JSON text, so the bytes come back base64 in it).</li>
 * </ul>
 */
final class ChatEndpoints implements Backend.Endpoints {
    /** Stored objects by path (lower-case, as the Backend hands paths on). */
    private final Map<String, byte[]> objects = new HashMap<>();

    @Override
    public String answer(Backend backend, String path, Headers h, JsonObject b) {
        switch (path) {
            case "/api/live/getlivelist":
                return liveList();
            default:
                if (b.has("objectKey") && b.has("content")) {
                    return store(backend, path, h, b);
                }
                if (objects.containsKey(path)) {
                    return object(path);
                }
                return null;
        }
    }

    /** No one streams live on this server: the list is empty. */
    private static String liveList() {
        JsonObject o = new JsonObject();
        o.addProperty("count", 0);
        o.add("list", new JsonArray());
        return Backend.ok(o);
    }

    private String store(Backend backend, String path, Headers h, JsonObject b) {
        if (backend.caller(h) == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        byte[] content;
        try {
            content = Base64.getDecoder().decode(Backend.str(b, "content"));
        } catch (IllegalArgumentException e) {
            return Backend.fail(Backend.MISSING, "content is not base64");
        }
        objects.put(path, content);
        JsonObject o = new JsonObject();
        o.addProperty("objectKey", Backend.str(b, "objectKey"));
        o.addProperty("size", content.length);
        return Backend.ok(o);
    }

    private String object(String path) {
        JsonObject o = new JsonObject();
        o.addProperty("objectKey", path.substring(1));
        o.addProperty("content", Base64.getEncoder().encodeToString(objects.get(path)));
        return Backend.ok(o);
    }
}
