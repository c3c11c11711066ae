// Stand-in for the Baidu map SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.baidu.mapapi.map;

/** Description of an overlay; BaiduMap.addOverlay builds the overlay from it. */
public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
