package org.cyridor.hello.chat.utils.clusterutil.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyridor.commonlibrary.pool.AppExecutors;

/**
 * Groups the items whose markers would lie closer than {@link #CLUSTER_DISTANCE_DP} on screen
 * into one cluster, and shows one marker per cluster. Set it as the map's status and marker
 * listener: a zoom change groups the items again, and a tap on a marker goes to the item or
 * cluster listener. Items may be added from any thread; markers are made on the main thread.
 */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener,
        BaiduMap.OnMarkerClickListener {

    private static final int CLUSTER_DISTANCE_DP = 60;
    private static final int BADGE_SIZE_DP = 30;

    private final Context context;
    private final BaiduMap mBaiduMap;
    /**
     * Guarded by itself.
     */
    private final List<T> mItems = new ArrayList<>();
    /**
     * The markers on the map with their clusters; used on the main thread only.
     */
    private final Map<Marker, StaticCluster<T>> mMarkers = new HashMap<>();
    private float mClusteredZoom = -1;
    private OnClusterClickListener<T> mOnClusterClickListener;
    private OnClusterItemClickListener<T> mOnClusterItemClickListener;

    public ClusterManager(Context context, BaiduMap map) {
        this.context = context;
        this.mBaiduMap = map;
    }

    public void addItems(Collection<T> items) {
        synchronized (mItems) {
            mItems.addAll(items);
        }
    }

    public void clearItems() {
        synchronized (mItems) {
            mItems.clear();
        }
    }

    /**
     * Groups the items again and replaces the markers.
     */
    public void cluster() {
        AppExecutors.getInstance().mainThread().post(new Runnable() {
            @Override
            public void run() {
                render();
            }
        });
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mOnClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mOnClusterItemClickListener = listener;
    }

    private void render() {
        for (Marker marker : mMarkers.keySet()) {
            marker.remove();
        }
        mMarkers.clear();
        mClusteredZoom = mBaiduMap.getMapStatus().zoom;
        for (StaticCluster<T> cluster : group()) {
            BitmapDescriptor icon;
            T first = cluster.items.get(0);
            if (cluster.getSize() == 1) {
                icon = first.getBitmapDescriptor();
            } else {
                Bitmap badge = countBadge(cluster.getSize());
                icon = first.getBitmapDescriptor(badge);
                if (icon == null) {
                    icon = BitmapDescriptorFactory.fromBitmap(badge);
                }
            }
            Marker marker = (Marker) mBaiduMap.addOverlay(new MarkerOptions()
                    .position(cluster.getPosition())
                    .icon(icon));
            mMarkers.put(marker, cluster);
        }
    }

    /**
     * Takes the items in order; each item not yet grouped starts a cluster that takes every later
     * ungrouped item within the distance of it on screen. A cluster sits at the mean position of
     * its items.
     */
    private List<StaticCluster<T>> group() {
        List<T> items;
        synchronized (mItems) {
            items = new ArrayList<>(mItems);
        }
        Projection projection = mBaiduMap.getProjection();
        float distance = CLUSTER_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        List<Point> points = new ArrayList<>(items.size());
        for (T item : items) {
            points.add(projection.toScreenLocation(item.getPosition()));
        }
        boolean[] grouped = new boolean[items.size()];
        List<StaticCluster<T>> clusters = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (grouped[i]) {
                continue;
            }
            grouped[i] = true;
            List<T> members = new ArrayList<>();
            members.add(items.get(i));
            Point center = points.get(i);
            for (int j = i + 1; j < items.size(); j++) {
                Point p = points.get(j);
                if (!grouped[j] && Math.hypot(p.x - center.x, p.y - center.y) <= distance) {
                    grouped[j] = true;
                    members.add(items.get(j));
                }
            }
            double lat = 0;
            double lng = 0;
            for (T member : members) {
                lat += member.getPosition().latitude;
                lng += member.getPosition().longitude;
            }
            clusters.add(new StaticCluster<>(new LatLng(lat / members.size(), lng / members.size()), members));
        }
        return clusters;
    }

    /**
     * A round badge with the number of items of a cluster.
     */
    private Bitmap countBadge(int count) {
        int size = (int) (BADGE_SIZE_DP * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#FF3A7CF0"));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size * 0.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        float baseline = size / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(String.valueOf(count), size / 2f, baseline, paint);
        return bitmap;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    /**
     * Screen distances change only with the zoom, so a pan keeps the clusters.
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        if (mapStatus.zoom != mClusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        StaticCluster<T> cluster = mMarkers.get(marker);
        if (cluster == null) {
            return false;
        }
        if (cluster.getSize() == 1) {
            return mOnClusterItemClickListener != null
                    && mOnClusterItemClickListener.onClusterItemClick(cluster.items.get(0));
        }
        return mOnClusterClickListener != null && mOnClusterClickListener.onClusterClick(cluster);
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> items;

        StaticCluster(LatLng position, List<T> items) {
            this.position = position;
            this.items = items;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public int getSize() {
            return items.size();
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }
    }
}
