// Replacement for the app's servers, for tests and the start run: posting types, posts and the object store that pictures and clips are uploaded to; state in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Called under the Backend's lock.
 * <ul>
 * <li>/api/JM/posting/getPostingTypeList: the types held, in the order added, each
 * {"key","value","style","status" (1 open, 0 closed),"typeSon"}.</li>
 * <li>/api/JM/posting/createPosting: a signed-in caller's post with text or files and a type that
 * is open; {"postingID"}.</li>
 * <li>The object store (Saver, Sender): a request whose body carries {"objectKey","content"
 * (base64)} stores the content at the request's path, which is the object's address; a request on
 * that path without content answers {"objectKey","content"} of the stored object, and a GET of its
 * address the object itself (Backend).</li>
 * </ul>
 */
public final class PostEndpoints implements Backend.Endpoints {
    static final PostEndpoints INSTANCE = new PostEndpoints();

    /** This server's own failure for a type it does not hold or has closed. */
    static final String NO_TYPE = "ME04001";

    /** One post as the server keeps it. */
    public static final class Post {
        public final String postingID;
        public final String accountID;
        public String content;
        public String type;
        public int typeStyle;
        /** The hashtags as the client sends them, e.g. ["#run#"]. */
        public String topic;
        /** Addresses of the pictures (the thumbnails for videos), in order. */
        public final List<String> pictures = new ArrayList<>();
        public final List<String> videos = new ArrayList<>();
        /** Null when the post carries no place. */
        public Double lat;
        public Double lon;
        public String address;
        public String leagueID;

        Post(String postingID, String accountID) {
            this.postingID = postingID;
            this.accountID = accountID;
        }
    }

    private static final class Type {
        final String key;
        final String value;
        final int style;
        final boolean open;

        Type(String key, String value, int style, boolean open) {
            this.key = key;
            this.value = value;
            this.style = style;
            this.open = open;
        }
    }

    private final Map<String, Type> types = new LinkedHashMap<>();
    private final List<Post> posts = new ArrayList<>();
    /** Stored objects by path (lower-case, as the Backend hands paths on). */
    private final Map<String, byte[]> objects = new HashMap<>();
    private long nextPostingID = 1;

    private PostEndpoints() {
    }

    // ---- for tests ----

    /** Adds (or replaces) a posting type; a closed one stays in the list but takes no posts. */
    public static void addType(String key, String value, int style, boolean open) {
        synchronized (INSTANCE) {
            INSTANCE.types.put(key, new Type(key, value, style, open));
        }
    }

    /** The posts of this account, oldest first. */
    public static List<Post> posts(String accountID) {
        synchronized (INSTANCE) {
            List<Post> out = new ArrayList<>();
            for (Post p : INSTANCE.posts) {
                if (p.accountID.equals(accountID)) out.add(p);
            }
            return out;
        }
    }

    /** The object stored at this path (lower-case), or null: what a GET of its address answers. */
    synchronized byte[] stored(String path) {
        return objects.get(path);
    }

    /** Stores picture data (base64) sent in place of an account's avatar address; answers the address it is served at. */
    synchronized String keepAvatar(String accountID, String base64) {
        String key = accountID + "/head" + objects.size() + ".png";
        objects.put("/" + key, Base64.getMimeDecoder().decode(base64));
        return "http://img.carlink.example/" + key;
    }

    // ---- HTTP ----

    @Override
    public synchronized String answer(Backend backend, String path, Headers h, JsonObject b) {
        switch (path) {
            case "/api/jm/posting/getpostingtypelist":
                return typeList(backend, h);
            case "/api/jm/posting/createposting":
                return createPosting(backend, h, b);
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

    private String typeList(Backend backend, Headers h) {
        if (backend.caller(h) == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        JsonArray list = new JsonArray();
        for (Type t : types.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("key", t.key);
            o.addProperty("value", t.value);
            o.addProperty("style", t.style);
            o.addProperty("status", t.open ? 1 : 0);
            o.addProperty("typeSon", "");
            list.add(o);
        }
        return Backend.ok(list);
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


    private String createPosting(Backend backend, Headers h, JsonObject b) {
        Backend.Account a = backend.caller(h);
        if (a == null) return Backend.fail(Backend.BAD_TOKEN, "安全令牌匹配失败");
        String content = Backend.str(b, "content");
        JsonArray files = parseArray(Backend.str(b, "file"));
        if ((content == null || content.trim().isEmpty()) && files.size() == 0) {
            return Backend.fail(Backend.MISSING, "缺少必要参数");
        }
        Type type = types.get(Backend.str(b, "type"));
        if (type == null || !type.open) return Backend.fail(NO_TYPE, "帖子类型不存在");
        Post post = new Post(String.valueOf(nextPostingID), a.accountID);
        for (JsonElement e : files) {
            JsonObject f = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String pic = Backend.str(f, "picUrl");
            if (pic == null || pic.isEmpty()) return Backend.fail(Backend.MISSING, "缺少必要参数");
            post.pictures.add(pic);
            if ("vdo".equals(Backend.str(f, "style"))) {
                post.videos.add(Backend.str(f, "videoUrl"));
            }
        }
        post.content = content;
        post.type = type.key;
        post.typeStyle = type.style;
        post.topic = Backend.str(b, "topic");
        post.leagueID = Backend.str(b, "leagueID");
        if (b.has("lat") && b.has("lon")) {
            try {
                post.lat = Double.valueOf(Backend.str(b, "lat"));
                post.lon = Double.valueOf(Backend.str(b, "lon"));
            } catch (NumberFormatException e) {
                return Backend.fail(Backend.MISSING, "位置无效");
            }
            post.address = Backend.str(b, "address");
        }
        nextPostingID++;
        posts.add(post);
        JsonObject o = new JsonObject();
        o.addProperty("postingID", post.postingID);
        return Backend.ok(o);
    }

    private static JsonArray parseArray(String text) {
        if (text == null) return new JsonArray();
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }
}
