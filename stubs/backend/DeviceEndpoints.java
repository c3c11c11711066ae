// Replacement for the app's servers, for the device services (Bluetooth keys, GPS, TTS, reports, ads): the endpoints their jobs depend on.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

/** The device services' endpoints (the lives on air that ChatActivity asks for are LiveEndpoints'). */
final class DeviceEndpoints implements Backend.Endpoints {
    @Override
    public String answer(Backend backend, String path, Headers h, JsonObject body) {
        switch (path) {
            default:
                return null;
        }
    }
}
