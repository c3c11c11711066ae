/*
 * Callback interface that receives a new map centre as a LatLng.
 */
package org.cyridor.hello.chat.interfaces;

import com.baidu.mapapi.model.LatLng;

public interface MapViewGpsInterfase {
    void onLocation(LatLng mCenterLatLngNew);
}
