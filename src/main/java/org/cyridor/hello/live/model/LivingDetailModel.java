/*
 * Describes one live session, with the same fields as LiveListModel.LiveInfo but with boxed Long
 * and Integer. The static factories build instances from JSON text with Gson. The keyed variants
 * first parse the text with org.json, take the string stored under the key, then hand that string
 * to Gson. Each keyed variant catches only JSONException: the single-object one returns null and
 * the list one returns an empty list. Gson parse errors are unchecked and propagate from every
 * variant.
 */
package org.cyridor.hello.live.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LivingDetailModel {

    private String liveID;
    private String liveCoverUrl;
    private String pullStreamUrl;
    private String liveChannel;
    /**
     * Boxed, like city, so a value missing from the JSON stays null instead of becoming 0.
     */
    private Long startTime;
    private String accountID;
    private String topic;
    private String title;
    private Integer city;
    private String liveType;

    public static LivingDetailModel objectFromData(String str) {

        // Gson returns null for null or empty input, so callers should null-check the result.
        return new Gson().fromJson(str, LivingDetailModel.class);
    }

    /**
     * Expects str to be a JSON object whose value under key holds the JSON for one model. A
     * missing key or str that is not an object throws JSONException, which becomes a printed stack
     * trace and a null return.
     */
    public static LivingDetailModel objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), LivingDetailModel.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<LivingDetailModel> arrayLivingDetailModelFromData(String str) {

        // The anonymous TypeToken subclass records the full generic type
        // ArrayList<LivingDetailModel>. A class literal can't express this, and it lets Gson build
        // model elements instead of generic maps.
        Type listType = new TypeToken<ArrayList<LivingDetailModel>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Same unwrapping as the keyed objectFromData, but the string under key must hold a JSON
     * array.
     */
    public static List<LivingDetailModel> arrayLivingDetailModelFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<LivingDetailModel>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException. The caller gets an empty list here, while the keyed
        // single-object factory returns null in the same case.
        return new ArrayList<>();
    }

    public String getLiveID() {
        return liveID;
    }

    public void setLiveID(String liveID) {
        this.liveID = liveID;
    }

    public String getLiveCoverUrl() {
        return liveCoverUrl;
    }

    public void setLiveCoverUrl(String liveCoverUrl) {
        this.liveCoverUrl = liveCoverUrl;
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

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getCity() {
        return city;
    }

    public void setCity(Integer city) {
        this.city = city;
    }

    public String getLiveType() {
        return liveType;
    }

    public void setLiveType(String liveType) {
        this.liveType = liveType;
    }
}
