// Stand-in for the Baidu location SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.baidu.location;

/** Receives location fixes from a LocationClient. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
