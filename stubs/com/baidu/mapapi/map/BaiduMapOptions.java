// Stand-in for the Baidu map SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.baidu.mapapi.map;

/** Options for a MapView created in code; the defaults are used as they are. */
public class BaiduMapOptions {
}
