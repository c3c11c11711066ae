/*
 * Converts between JSON text and Java objects with Gson, and flattens arbitrary JSON into string
 * key/value pairs. parsePairList walks a parsed tree recursively, keeping each primitive object
 * member under its own key at any depth. jsonToMap folds that list into a HashMap, which
 * DCSha1Util uses for signing. parseObject and parseArray share one Gson and let syntax errors
 * propagate, while the fromJson overloads return null on JsonSyntaxException.
 */
package com.cyridor.library.dcloud.util;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DCGsonUtil {
    private static final Gson GSON = new Gson();

    public static Gson getDefault() {
        return GSON;
    }

    public static <T> T parseObject(String str, Class<T> clazz) {
        return getDefault().fromJson(str, clazz);
    }

    public static <T> List<T> parseArray(String str, Type type) {
        return getDefault().fromJson(str, type);
    }

    public static GsonBuilder newGsonBuilder() {
        return new GsonBuilder();
    }

    public static String getErr(String result) {
        // result must be a JSON object holding ERRORCODE; otherwise getAsJsonObject throws, or get
        // returns null and getAsString fails.
        JsonObject myObject = new JsonParser().parse(result).getAsJsonObject();
        return myObject.get("ERRORCODE").getAsString();
    }

    public static JsonParser getJsonParser(){
        return new JsonParser();
    }

    public static <T> T fromJson(String jsonStr, Class<T> clazz)
    {
        T t = null;
        Gson gson = new Gson();
        try
        {
            t = gson.fromJson(jsonStr, clazz);
        }
        catch (JsonSyntaxException e)
        {
            e.printStackTrace();
        }
        return t;
    }

    public static String toJson(Object src)
    {
        return getDefault().toJson(src);
    }

    public static <T> List<T> fromJson(String jsonStr, TypeToken typeToken)
    {
        List<T> list = null;
        Gson gson = new Gson();
        try
        {
            // typeToken is raw, so the cast to List<T> is unchecked and the elements are whatever
            // type the token describes.
            list = (List<T>) gson.fromJson(jsonStr, typeToken.getType());
        }
        catch (JsonSyntaxException e)
        {
            e.printStackTrace();
        }
        return list;
    }

    public static List<Pair<String, String>> parsePairList(JsonElement jsonElement)
    {
        List<Pair<String, String>> pairList = new ArrayList<>();
        // Example: {"a":1,"b":{"c":"x"},"d":[{"e":true}],"f":null} gives (a,"1"), (c,"x"),
        // (e,"true"); parent keys b and d are dropped and nulls skipped.
        if (jsonElement.isJsonObject())
        {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> set = jsonObject.entrySet();
            for (Map.Entry<String, JsonElement> entry : set)
            {
                JsonElement entryElement = entry.getValue();
                if (entryElement.isJsonPrimitive())
                {
                    JsonPrimitive jsonPrimitive = entry.getValue().getAsJsonPrimitive();
                    pairList.add(Pair.create(entry.getKey(), jsonPrimitive.getAsString()));
                }
                else if (!entryElement.isJsonNull())
                {
                    pairList.addAll(parsePairList(entry.getValue()));
                }
            }
        }
        else if (jsonElement.isJsonArray())
        {
            // Only object or array elements contribute; a bare primitive element such as the 1 in
            // [1,2] matches neither branch and adds nothing.
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            for (JsonElement element : jsonArray)
            {
                pairList.addAll(parsePairList(element));
            }
        }
        return pairList;
    }

    public static List<Pair<String, String>> parsePairList(String jsonStr)
    {
        return parsePairList(DCGsonUtil.getJsonParser().parse(jsonStr));
    }

    public static Map<String, String> jsonToMap(String jsonStr)
    {
        List<Pair<String, String>> pairList = parsePairList(jsonStr);
        Map<String, String> stringMap = new HashMap<>();
        for (Pair<String, String> pair : pairList)
        {
            // Keys repeated across nesting levels collapse and the later pair wins, so
            // {"id":"1","x":{"id":"2"}} maps id to "2".
            stringMap.put(pair.first, pair.second);
        }
        return stringMap;
    }
}
