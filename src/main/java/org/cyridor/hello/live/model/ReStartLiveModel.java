/*
 * Holds the reply needed to restart a live session: the session id, push and pull stream addresses
 * and the channel. The static factories parse JSON text with Gson, either directly or after an
 * org.json step that extracts the string under a given key. If that extraction throws
 * JSONException, the single-object factory returns null and the list factory returns an empty
 * list. Gson syntax errors are not caught and reach the caller.
 */
package org.cyridor.hello.live.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReStartLiveModel {

    private String liveID;
    private String pushStreamUrl;
    private String pullStreamUrl;
    private String liveChannel;

    /**
     * Gson maps JSON members to fields by name, so the JSON keys must match liveID, pushStreamUrl,
     * pullStreamUrl and liveChannel.
     */
    public static ReStartLiveModel objectFromData(String str) {

        return new Gson().fromJson(str, ReStartLiveModel.class);
    }

    /**
     * A missing key or non-object str throws JSONException, which is printed and turned into a
     * null return.
     */
    public static ReStartLiveModel objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), ReStartLiveModel.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<ReStartLiveModel> arrayReStartLiveModelFromData(String str) {

        // The TypeToken keeps the element type, so Gson produces ReStartLiveModel objects rather
        // than maps.
        Type listType = new TypeToken<ArrayList<ReStartLiveModel>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Same unwrapping as the keyed objectFromData; the value under key must be a JSON array
     * string.
     */
    public static List<ReStartLiveModel> arrayReStartLiveModelFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<ReStartLiveModel>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Empty list only on JSONException, unlike the keyed single-object factory's null.
        return new ArrayList<>();
    }

    public String getLiveID() {
        return liveID;
    }

    public void setLiveID(String liveID) {
        this.liveID = liveID;
    }

    public String getPushStreamUrl() {
        return pushStreamUrl;
    }

    public void setPushStreamUrl(String pushStreamUrl) {
        this.pushStreamUrl = pushStreamUrl;
    }

    public String getPullStreamUrl() {
        return pullStreamUrl;
    }

    public void setPullStreamUrl(String pullStreamUrl) {
        this.pullStreamUrl = pullStreamUrl;
    }

    public String getLiveChannel() {
        return liveChannel;
    }

    public void setLiveChannel(String liveChannel) {
        this.liveChannel = liveChannel;
    }
}
