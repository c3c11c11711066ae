// Stand-in for the Baidu map SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** A marker image. */
public class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
