// Stand-in for the Baidu map SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.baidu.mapapi;

/** Coordinate system the map works in. */
public enum CoordType {
    BD09LL,
    GCJ02
}
