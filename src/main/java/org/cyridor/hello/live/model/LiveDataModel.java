/*
 * Mutable holder for live-session statistics: integer totals, a current online user count and
 * three lists of strings. Each setter stores the caller's list reference and each getter hands
 * back that same reference, so changes made through either side are visible to both. The int
 * fields start at 0 and the lists start as null until they are set.
 */
package org.cyridor.hello.live.model;

import java.util.List;

public class LiveDataModel {

    private int watchTotal;
    private int revZanTotal;
    private int questionTotal;
    private int answerTotal;
    private int serviceTotal;
    private int onlineUser;
    /**
     * Null until setOnlineList runs, as are bossList and fansList, so callers must check before
     * iterating.
     */
    private List<String> onlineList;
    private List<String> bossList;
    private List<String> fansList;

    public int getWatchTotal() {
        return watchTotal;
    }

    public void setWatchTotal(int watchTotal) {
        this.watchTotal = watchTotal;
    }

    public int getRevZanTotal() {
        return revZanTotal;
    }

    public void setRevZanTotal(int revZanTotal) {
        this.revZanTotal = revZanTotal;
    }

    public int getQuestionTotal() {
        return questionTotal;
    }

    public void setQuestionTotal(int questionTotal) {
        this.questionTotal = questionTotal;
    }

    public int getAnswerTotal() {
        return answerTotal;
    }

    public void setAnswerTotal(int answerTotal) {
        this.answerTotal = answerTotal;
    }

    public int getServiceTotal() {
        return serviceTotal;
    }

    public void setServiceTotal(int serviceTotal) {
        this.serviceTotal = serviceTotal;
    }

    public int getOnlineUser() {
        return onlineUser;
    }

    public void setOnlineUser(int onlineUser) {
        this.onlineUser = onlineUser;
    }

    public List<String> getOnlineList() {
        return onlineList;
    }

    /**
     * Stores the reference as given; later changes to the caller's list show up here.
     */
    public void setOnlineList(List<String> onlineList) {
        this.onlineList = onlineList;
    }

    public List<String> getBossList() {
        return bossList;
    }

    public void setBossList(List<String> bossList) {
        this.bossList = bossList;
    }

    public List<String> getFansList() {
        return fansList;
    }

    public void setFansList(List<String> fansList) {
        this.fansList = fansList;
    }
}
