package org.cyridor.hello.chat.model;

/**
 * Recommended-video feed. The feed request returns a JSON list of {@link MainVideoDetail}, one
 * per clip; Gson fills the fields by their names.
 */
public class MainVideoInfo {

    /**
     * One clip of the feed: the media record with its road, speed and uploader.
     */
    public static class MainVideoDetail {
        private long mid;
        private String murl;
        private long mtime;
        //1:主动拍摄 2:自动拍摄 3:指令拍摄 4:振动拍摄 5:停车监控 6:车辆震动 7:违章举报
        private int muse;
        private int cityCode;
        private String countyCode;
        private String roadName;
        private int speed;
        private String nickName;
        private String avatar;

        public long getMid() {
            return mid;
        }

        public String getMurl() {
            return murl;
        }

        public void setMurl(String murl) {
            this.murl = murl;
        }

        public long getMtime() {
            return mtime;
        }

        public int getMuse() {
            return muse;
        }

        public int getCityCode() {
            return cityCode;
        }

        public String getCountyCode() {
            return countyCode;
        }

        public String getRoadName() {
            return roadName;
        }

        public int getSpeed() {
            return speed;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
