// Stand-in for the Baidu map SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/** Result of a reverse geocode: the location asked and its address, if one is known. */
public class ReverseGeoCodeResult extends SearchResult {
    LatLng location;
    String address;

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }
}
