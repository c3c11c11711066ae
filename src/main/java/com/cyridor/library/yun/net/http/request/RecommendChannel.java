package com.cyridor.library.yun.net.http.request;

import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.gps.TracingGpsInfo;
import com.cyridor.library.yun.gps.TracingRoute;

/**
 * Body of channel/getRecommendChannel (type 101): the user's city and current position, read when
 * the body is made.
 */
final class RecommendChannel {
    final String cityCode;
    final double lat;
    final double lon;

    RecommendChannel() {
        TracingGpsInfo gpsInfo = TracingRoute.requestPicLocation();
        this.cityCode = MtUserInfo.getInstance().getCity();
        this.lat = gpsInfo.getLat();
        this.lon = gpsInfo.getLon();
    }
}
