/*
 * Bean pairing two string IDs, set through the two-argument constructor or the setters with no
 * validation, so either may be null.
 */
package com.cyridor.library.yun.net.socket.data.chat;

public class RedCodeInfo {
    private String redCodeID;
    private String liveID;

    /**
     * Leaves both IDs null.
     */
    public RedCodeInfo() {
    }

    public RedCodeInfo(String redCodeID, String liveID) {
        this.redCodeID = redCodeID;
        this.liveID = liveID;
    }

    public String getRedCodeID() {
        return redCodeID;
    }

    public void setRedCodeID(String redCodeID) {
        this.redCodeID = redCodeID;
    }

    public String getLiveID() {
        return liveID;
    }

    public void setLiveID(String liveID) {
        this.liveID = liveID;
    }
}
