/*
 * Launches installed map apps with a route to a given point by building each app's URI and firing
 * a VIEW intent, or shows a short toast when that app's package is absent. A single shared
 * instance keeps the context from the latest getInstance call in a static field, and every launch
 * and toast uses it. getInstance must therefore run before any open method.
 */
package com.cyridor.library.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

public class NavigationUtil {

    private static NavigationUtil INSTANCE;
    private static Context mContext;

    /**
     * Each call stores its context, so the map app or toast opens from the screen that asked.
     * Later calls return the same instance.
     */
    public static synchronized  NavigationUtil getInstance(Context context) {

        if (INSTANCE == null) {
            INSTANCE = new NavigationUtil();
        }
        mContext = context;
        return INSTANCE;

    }

    // 判断是否存在指定包名的应用
    private boolean checkMapAppsIsExist(String packageName) {
        // getPackageInfo throws when the package is not found; the catch leaves this null, so the
        // method returns false instead of failing.
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    //打开高德地图
    public void openAMap(double lat, double lon, String endPoint) {

        if (checkMapAppsIsExist("com.autonavi.minimap")) {

            Intent intent = new Intent("android.intent.action.VIEW");
            // The explicit package limits the intent to that one app, whereas the other two
            // methods leave it unset and let the URI scheme pick the handler.
            intent.setPackage("com.autonavi.minimap");
            intent.addCategory("android.intent.category.DEFAULT");

            // With lat 39.9 and lon 116.4 the query holds dlat=39.9&dlon=116.4 and dname=endPoint,
            // the doubles printed in Java's default decimal form.
            Uri uri = Uri.parse("androidamap://route?" + "sourceApplication=2131820580"
                            + "&sname=我的位置" + "&dlat=" + lat + "&dlon=" + lon + "&dname=" + endPoint
                            + "&dev=0&m=0&t=1");

            intent.setData(uri);
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, "尚未安装高德地图", Toast.LENGTH_SHORT).show();
        }
    }

    //打开腾讯地图
    public void openTMap(double lat, double lon, String endPoint) {
        if (checkMapAppsIsExist("com.tencent.map")) {
            StringBuilder stringBuilder = new StringBuilder();
            // The destination goes into tocoord as lat,lon, for example 39.9,116.4, and endPoint
            // is appended after to= without encoding.
            stringBuilder.append("qqmap://map/routeplan?type=bus").append("&from=我的位置").append("&fromcoord=0,0").append("&to=")
                    .append(endPoint).append("&tocoord=").append(lat).append(",").append(lon).append("&policy=1&referer=myapp");
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(stringBuilder.toString()));
            mContext.startActivity(intent);

        } else {
            Toast.makeText(mContext, "尚未安装腾讯地图", Toast.LENGTH_SHORT).show();

        }

    }

    //打开百度地图
    public void openBMap(double lat, double lon, String endPoint) {
        if (checkMapAppsIsExist("com.baidu.BaiduMap")) {

            StringBuilder stringBuilder = new StringBuilder();
            // The destination is written as name:endPoint|latlng:lat,lon, which becomes
            // name:目标位置|latlng:39.9,116.4 when NavigationListAdapter makes the call.
            stringBuilder.append("baidumap://map/direction?").append("origin=我的位置").append("&destination=name:").append(endPoint)
                    .append("|latlng:").append(lat).append(",").append(lon).append("&mode=transit")
                    .append("&sy=3&index=0&target=1");
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(stringBuilder.toString()));
            mContext.startActivity(intent);

        } else {
            Toast.makeText(mContext, "尚未安装百度地图", Toast.LENGTH_SHORT).show();
        }
    }
}
