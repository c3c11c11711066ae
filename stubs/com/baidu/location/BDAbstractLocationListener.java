// Stand-in for the Baidu location SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.baidu.location;

/** Base class for location listeners; registered with LocationClient like a BDLocationListener. */
public abstract class BDAbstractLocationListener implements BDLocationListener {
    @Override
    public abstract void onReceiveLocation(BDLocation location);
}
