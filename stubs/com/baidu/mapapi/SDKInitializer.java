// Stand-in for the Baidu map SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.baidu.mapapi;

/** SDK entry point; the map works in BD09 latitude/longitude. */
public class SDKInitializer {
    private SDKInitializer() {
    }

    public static CoordType getCoordType() {
        return CoordType.BD09LL;
    }
}
