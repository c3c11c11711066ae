package org.cyridor.hello.chat.utils.clusterutil.clustering;

import android.graphics.Bitmap;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

/**
 * A Clustering item.
 */
public interface ClusterItem {
    /**
     * Get the item position
     * @return LatLng object
     */
    LatLng getPosition();

    BitmapDescriptor getBitmapDescriptor();

    /**
     * Overload taking a caller-supplied bitmap, alongside the no-argument form.
     */
    BitmapDescriptor getBitmapDescriptor(Bitmap bitmap);
}
