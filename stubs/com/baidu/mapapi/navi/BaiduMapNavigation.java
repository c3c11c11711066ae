// Stand-in for the Baidu map SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

/** Opens the web route planner in a browser through an ACTION_VIEW intent. */
public class BaiduMapNavigation {
    private BaiduMapNavigation() {
    }

    public static void openWebBaiduMapNavi(NaviParaOption option, Context context) {
        Uri uri = Uri.parse("https://api.map.baidu.com/direction?origin=" + point(option.startPoint)
                + "&destination=" + point(option.endPoint) + "&mode=driving&output=html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static String point(LatLng p) {
        return "latlng:" + p.latitude + "," + p.longitude;
    }
}
