package org.cyridor.commonlibrary.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cyridor.commonlibrary.JMCLLog;

/**
 * One Gson for the app. The parsers answer null for text that is no JSON of the asked shape.
 */
public final class GsonUtils {
    private static final Gson gson = new Gson();

    private GsonUtils() {
    }

    public static Gson getGson() {
        return gson;
    }

    public static String gsonString(Object object) {
        return gson.toJson(object);
    }

    public static <T> T gsonToBean(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            JMCLLog.w("gsonToBean: " + e.getMessage());
            return null;
        }
    }

    public static <T> Map<String, T> gsonToMaps(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, TypeToken.getParameterized(Map.class, String.class, cls).getType());
        } catch (JsonSyntaxException e) {
            JMCLLog.w("gsonToMaps: " + e.getMessage());
            return null;
        }
    }

    public static <T> List<T> jsonToList(String json, Class<T> cls) {
        try {
            List<T> list = new ArrayList<>();
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                list.add(gson.fromJson(element, cls));
            }
            return list;
        } catch (RuntimeException e) {
            JMCLLog.w("jsonToList: " + e.getMessage());
            return null;
        }
    }
}
