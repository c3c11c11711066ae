// Replacement for the app's servers, for the ad statistics the ad views report.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad statistics (AdNet): POST /api/p/advert/addAdClickStat records one showing of an ad with
 * its events (click, skip, download, register, video) and answers the record's id;
 * POST /api/p/advert/updateAdClickStat sets the events of the record with that id.
 */
public final class DeviceEndpoints implements Backend.Endpoints {
    private static final String[] EVENTS = {"clickEvent", "jumpEvent", "downloadEvent", "registerEvent", "videoEvent"};
    private static final List<Map<String, String>> AD_STATS = new ArrayList<>();

    @Override
    public String answer(Backend backend, String path, Headers h, JsonObject body) {
        switch (path) {
            case "/api/p/advert/addadclickstat":
                return addAdStat(h, body);
            case "/api/p/advert/updateadclickstat":
                return updateAdStat(h, body);
            default:
                return null;
        }
    }

    private static String addAdStat(Headers h, JsonObject body) {
        if (h.getFirst("appKey") == null || Backend.str(body, "source") == null || Backend.str(body, "type") == null) {
            return Backend.fail(Backend.MISSING, "appKey, source and type are required");
        }
        Map<String, String> stat = new LinkedHashMap<>();
        for (String key : new String[]{"source", "type", "style", "extra", "leagueID", "advUrl"}) {
            String value = Backend.str(body, key);
            stat.put(key, value == null ? "" : value);
        }
        String refused = setEvents(stat, body);
        if (refused != null) {
            return refused;
        }
        synchronized (AD_STATS) {
            stat.put("id", String.valueOf(AD_STATS.size() + 1));
            stat.put("updates", "0");
            AD_STATS.add(stat);
        }
        JsonObject id = new JsonObject();
        id.addProperty("id", stat.get("id"));
        return Backend.ok(id);
    }

    private static String updateAdStat(Headers h, JsonObject body) {
        if (h.getFirst("appKey") == null) {
            return Backend.fail(Backend.MISSING, "appKey is required");
        }
        String id = Backend.str(body, "id");
        synchronized (AD_STATS) {
            Map<String, String> stat = AD_STATS.stream().filter(s -> s.get("id").equals(id)).findFirst().orElse(null);
            if (stat == null) {
                return Backend.fail(Backend.MISSING, "no ad statistic " + id);
            }
            Map<String, String> changed = new LinkedHashMap<>(stat);
            String refused = setEvents(changed, body);
            if (refused != null) {
                return refused;
            }
            changed.put("updates", String.valueOf(Integer.parseInt(stat.get("updates")) + 1));
            stat.putAll(changed);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        return Backend.ok(answer);
    }

    /** Copies the events, each a count given in digits; null when they are, else the refusal. */
    private static String setEvents(Map<String, String> stat, JsonObject body) {
        for (String event : EVENTS) {
            String value = Backend.str(body, event);
            if (value == null || !value.matches("\\d+")) {
                return Backend.fail(Backend.MISSING, event + " must be a count");
            }
            stat.put(event, value);
        }
        return null;
    }

    /** The ad statistics recorded, oldest first (copies). */
    public static List<Map<String, String>> adStats() {
        synchronized (AD_STATS) {
            List<Map<String, String>> copy = new ArrayList<>();
            AD_STATS.forEach(s -> copy.add(new LinkedHashMap<>(s)));
            return copy;
        }
    }
}
