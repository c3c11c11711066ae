package org.cyridor.hello.chat.utils.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.Collection;

/**
 * Represents a cluster on a Baidu Map.
 *
 */
public interface Cluster<T extends ClusterItem> {

    /**
     * Get the marker position of this Cluster.
     */
    LatLng getPosition();

    /**
     * Get the amount of items in this cluster.
     */
    int getSize();

    /**
     * Get the set of items contained in this cluster. Please note that iterating over this collection
     * is an O(n) operation with the number of items in the cluster.
     */
    Collection<T> getItems();
}
