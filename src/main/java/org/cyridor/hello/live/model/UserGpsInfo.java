package org.cyridor.hello.live.model;

/**
 * Reply of getUserGPSInfo: the user's latest position. updateTime is in seconds.
 */
public class UserGpsInfo {

    private String lat;
    private String lng;
    private String updateTime;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
