// Replacement for the app's servers, for the device services (Bluetooth keys, GPS, TTS, reports, ads): the endpoints their jobs depend on.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

/**
 * POST /api/live/getLiveList: the lives on air, which ChatActivity asks for when it opens. This
 * server runs no live rooms, so the list is empty.
 */
final class DeviceEndpoints implements Backend.Endpoints {
    @Override
    public String answer(Backend backend, String path, Headers h, JsonObject body) {
        switch (path) {
            case "/api/live/getlivelist": {
                JsonObject lives = new JsonObject();
                lives.addProperty("count", 0);
                lives.add("list", new JsonArray());
                return Backend.ok(lives);
            }
            default:
                return null;
        }
    }
}
