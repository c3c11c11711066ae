package com.cyridor.library.dcloud.data.response;

/**
 * 互动云登录应答
 */
public class DCRspLogin {

    /**
     * Where and how to keep the push (GPS) connection.
     */
    private GpsServer gpsServer = null;

    public GpsServer getGpsServer() {
        return gpsServer;
    }

    public static class GpsServer {
        private String url = null;
        private int port = 0;
        /**
         * 心跳间隔, seconds
         */
        private int heart = 0;
        /**
         * 心跳应答超时, seconds
         */
        private int askTime = 0;
        /**
         * Login token of the push connection; replaced by each accepted DCRspGpsToken.
         */
        private String gpsToken = null;
        /**
         * How many heartbeats with an unchanged position may pass before the status is sent
         * again.
         */
        private int mergeNum = 0;

        public String getUrl() {
            return url;
        }

        public int getPort() {
            return port;
        }

        public int getHeart() {
            return heart;
        }

        public int getAskTime() {
            return askTime;
        }

        public String getGpsToken() {
            return gpsToken;
        }

        public void setGpsToken(String gpsToken) {
            this.gpsToken = gpsToken;
        }

        public int getMergeNum() {
            return mergeNum;
        }
    }
}
