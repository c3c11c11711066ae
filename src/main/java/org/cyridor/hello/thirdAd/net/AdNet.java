/*
 * Builds and sends requests to the ad click stat and reward callback endpoints. addAdClickStat and
 * updateAdClickStat send a JSON body of string fields by POST, with a header that getCommonHeader
 * signs. simuCbToServer signs its parameter map itself and sends it with getRequestWithParam. Each
 * call passes its own request type constant to CommonClient and returns the result directly, and
 * Interaction calls it on a network executor thread.
 */
package org.cyridor.hello.thirdAd.net;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.net.CommonClient;
import org.cyridor.commonlibrary.net.RequestParams;
import org.cyridor.commonlibrary.sign.SignUtils;
import org.cyridor.hello.thirdAd.JMADConfiguration;

public class AdNet {

    private final static String URL_ADD_AD_CLICK_STAT = "https://stats.example/api/p/advert/addAdClickStat";
    private final static String URL_UPDATE_AD_CLICK_STAT = "https://stats.example/api/p/advert/updateAdClickStat";
    private final static String URL_SIMU_CB_TO_SERVER = "https://callback.example/api/p/advert/fundsAdCallBack";

    private static final int TYPE_ADD_AD_CLICK_STAT = 81;
    private static final int TYPE_UPDATE_AD_CLICK_STAT = 82;

    private static final int TYPE_SIMU_CB_TO_SERVER = 401;

    /**
     * Every event is passed as a string such as "0" or "1". leagueID must not be null, since
     * equals is called on it.
     */
    public static JsonUtils.Result addAdClickStat(String extra, String style, String advUrl, String leagueID, String type, String clickEvent, String jumpEvent, String downloadEvent, String registerEvent, String videoEvent) {
        Map<String, String> header = getCommonHeader();

        Map<String, String> map = new HashMap<>();
        map.put("style", style);
        map.put("advUrl", advUrl);
        map.put("extra", extra);
        // An empty leagueID leaves the key out of the body, so the server does not receive an
        // empty value.
        if (!leagueID.equals(""))
            map.put("leagueID", leagueID);
        // The source field always comes from the configured channel key, not from the caller.
        map.put("source", JMADConfiguration.getInstance().getChannelKey());
        map.put("type", type);
        map.put("clickEvent", clickEvent);
        map.put("jumpEvent", jumpEvent);
        map.put("downloadEvent", downloadEvent);
        map.put("registerEvent", registerEvent);
        map.put("videoEvent", videoEvent);

        return CommonClient.postRequest(URL_ADD_AD_CLICK_STAT, header, GsonUtils.gsonString(map), TYPE_ADD_AD_CLICK_STAT);
    }

    /**
     * Updates an existing stat record by its id, such as the id field in a successful
     * addAdClickStat response.
     */
    public static JsonUtils.Result updateAdClickStat(String id, String clickEvent, String jumpEvent, String downloadEvent, String registerEvent, String videoEvent) {
        Map<String, String> header = getCommonHeader();

        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("clickEvent", clickEvent);
        map.put("jumpEvent", jumpEvent);
        map.put("downloadEvent", downloadEvent);
        map.put("registerEvent", registerEvent);
        map.put("videoEvent", videoEvent);

        return CommonClient.postRequest(URL_UPDATE_AD_CLICK_STAT, header, GsonUtils.gsonString(map), TYPE_UPDATE_AD_CLICK_STAT);
    }

    public static JsonUtils.Result simuCbToServer(String rewardAmount, String rewardName, String extra) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", JMADConfiguration.getInstance().getAccountId());
        // A random UUID with its dashes removed gives a 32-character hex id that is new on each
        // call.
        map.put("trans_id", UUID.randomUUID().toString().replace("-", ""));
        map.put("reward_amount", rewardAmount);
        map.put("reward_name", rewardName);
        map.put("extra", extra);
        // Runs after every field has been put, because the same map, with its sign, is what gets
        // sent.
        SignUtils.gen256AndPutSign(map, JMADConfiguration.getInstance().getCyridorAppSecret());
        return CommonClient.getRequestWithParam(URL_SIMU_CB_TO_SERVER, new RequestParams(map), TYPE_SIMU_CB_TO_SERVER);
    }

    private static Map<String, String> getCommonHeader() {
        Map<String, String> map = new HashMap<>();
        map.put("appKey", JMADConfiguration.getInstance().getCyridorAppKey());
        // The timestamp is in whole seconds, so 1234567890123 ms becomes "1234567890".
        map.put("timestamp", String.valueOf((System.currentTimeMillis() / 1000)));
        // The signed header is built from the app key and timestamp only, not from the request
        // body.
        return SignUtils.genAndPutSign(map, JMADConfiguration.getInstance().getCyridorAppSecret());
    }

}
