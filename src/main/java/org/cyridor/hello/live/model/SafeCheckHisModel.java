/*
 * Mutable record of one past check round: its id, send time and three user counts. All fields are
 * boxed, so each one stays null until set, and no relation among the counts is enforced.
 */
package org.cyridor.hello.live.model;

public class SafeCheckHisModel {

    private String checkSafeID;
    /**
     * Boxed, like the counts below, so an unset value reads as null rather than 0.
     */
    private Long sendTime;
    private Integer sendUserCount;
    private Integer checkUser;
    private Integer noCheckUser;

    public String getCheckSafeID() {
        return checkSafeID;
    }

    public void setCheckSafeID(String checkSafeID) {
        this.checkSafeID = checkSafeID;
    }

    public Long getSendTime() {
        return sendTime;
    }

    public void setSendTime(Long sendTime) {
        this.sendTime = sendTime;
    }

    public Integer getSendUserCount() {
        return sendUserCount;
    }

    public void setSendUserCount(Integer sendUserCount) {
        this.sendUserCount = sendUserCount;
    }

    public Integer getCheckUser() {
        return checkUser;
    }

    public void setCheckUser(Integer checkUser) {
        this.checkUser = checkUser;
    }

    public Integer getNoCheckUser() {
        return noCheckUser;
    }

    public void setNoCheckUser(Integer noCheckUser) {
        this.noCheckUser = noCheckUser;
    }
}
