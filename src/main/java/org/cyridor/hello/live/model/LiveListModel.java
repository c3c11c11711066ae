/*
 * One page of live entries: a count and a list of LiveInfo records. count and list are set
 * separately, and nothing in this class keeps count equal to list.size(). LiveInfo carries the
 * identifiers and stream addresses for one live session, plus start time, topic, title, city and
 * type. Both classes are plain mutable holders whose setters store values as given.
 */
package org.cyridor.hello.live.model;

import java.util.List;

public class LiveListModel {

    /**
     * May differ from the list size; the setters do not link the two.
     */
    private int count;
    /**
     * Null until setList is called; the getter returns the stored reference, not a copy.
     */
    private List<LiveInfo> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<LiveInfo> getList() {
        return list;
    }

    public void setList(List<LiveInfo> list) {
        this.list = list;
    }

    /**
     * Primitive startTime and city default to 0 when unset, so a zero cannot be told apart from a
     * missing value.
     */
    public static class LiveInfo {

        private String liveID;
        private String liveCoverUrl;
        private String pullStreamUrl;
        private String liveChannel;
        private long startTime;
        private String accountID;
        private String topic;
        private String title;
        private int city;
        private String liveType;

        public LiveInfo() {
        }

        /**
         * Fills only the id, cover, pull stream, channel and account fields. startTime and city
         * stay 0, and topic, title and liveType stay null until their setters run.
         */
        public LiveInfo(String liveID, String liveCoverUrl, String pullStreamUrl, String liveChannel, String accountID) {
            this.liveID = liveID;
            this.liveCoverUrl = liveCoverUrl;
            this.pullStreamUrl = pullStreamUrl;
            this.liveChannel = liveChannel;
            this.accountID = accountID;
        }

        public String getLiveID() {
            return liveID;
        }

        public void setLiveID(String liveID) {
            this.liveID = liveID;
        }

        public String getLiveCoverUrl() {
            return liveCoverUrl;
        }

        public void setLiveCoverUrl(String liveCoverUrl) {
            this.liveCoverUrl = liveCoverUrl;
        }

        public String getPullStreamUrl() {
            return pullStreamUrl;
        }

        public void setPullStreamUrl(String pullStreamUrl) {
            this.pullStreamUrl = pullStreamUrl;
        }

        public String getLiveChannel() {
            return liveChannel;
        }

        public void setLiveChannel(String liveChannel) {
            this.liveChannel = liveChannel;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public String getAccountID() {
            return accountID;
        }

        public void setAccountID(String accountID) {
            this.accountID = accountID;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getCity() {
            return city;
        }

        public void setCity(int city) {
            this.city = city;
        }

        public String getLiveType() {
            return liveType;
        }

        public void setLiveType(String liveType) {
            this.liveType = liveType;
        }
    }
}
