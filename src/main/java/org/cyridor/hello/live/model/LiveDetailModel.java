package org.cyridor.hello.live.model;

/**
 * Reply of getLiveDetail: what a viewer needs to join a live.
 */
public class LiveDetailModel {

    private String accountID;
    private String liveChannel;
    private String liveCoverUrl;
    private String pullStreamUrl;

    public String getAccountID() {
        return accountID;
    }

    public String getLiveChannel() {
        return liveChannel;
    }

    public String getLiveCoverUrl() {
        return liveCoverUrl;
    }

    public String getPullStreamUrl() {
        return pullStreamUrl;
    }
}
