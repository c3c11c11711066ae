package org.cyridor.hello.live.model;

/**
 * One user's answer to a safety check round. checkStatus 1 is a safe check-in, anything else a
 * timeout.
 */
public class SafeCheckDetailModel {

    private String nickName;
    private String headUrl;
    private String address;
    private int checkStatus;

    public String getNickName() {
        return nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getAddress() {
        return address;
    }

    public int getCheckStatus() {
        return checkStatus;
    }
}
