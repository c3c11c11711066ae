// Stand-in for the Baidu map SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** Result of a forward geocode. */
public class GeoCodeResult extends SearchResult {
    String address;

    public String getAddress() {
        return address;
    }
}
