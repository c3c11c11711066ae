// Stand-in for the Baidu map SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Screen/geographic conversion for a map status and view size, in Web Mercator with a world of
 * 256 * 2^zoom pixels and the status target at the view centre.
 */
public final class Projection {
    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double world = 256 * Math.pow(2, status.zoom);
        double x = worldX(status.target, world) + point.x - width / 2.0;
        double y = worldY(status.target, world) + point.y - height / 2.0;
        double lon = x / world * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(lat, lon);
    }

    public Point toScreenLocation(LatLng latLng) {
        double world = 256 * Math.pow(2, status.zoom);
        double x = worldX(latLng, world) - worldX(status.target, world) + width / 2.0;
        double y = worldY(latLng, world) - worldY(status.target, world) + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    private static double worldX(LatLng latLng, double world) {
        return (latLng.longitude + 180.0) / 360.0 * world;
    }

    private static double worldY(LatLng latLng, double world) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }
}
