/*
 * Shows the user's own position and markers for the members of one channel on a Baidu map.
 * onCreate reads the channel_id extra, loads all stored member rows, keeps those of that channel
 * and starts location. It then builds one marker per member on a background task that downloads
 * the avatar, renders a label view to a bitmap and hands the marker to the main thread. Each
 * marker carries an account id and coordinates in its extra bundle, which the click listener reads
 * to open a navigation popup. Location fixes from MyLocationListener move the map and are saved to
 * StateData.
 */
package org.cyridor.hello.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.cyridor.library.image.ImageLoaderUtils;

import com.cyridor.library.StringUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyridor.hello.service.model.ServiceUserInfo;
import org.cyridor.hello.util.StateData;
import com.cyridor.library.share.NavigationInfoPop;
import org.cyridor.hello.util.ViewHelper;
import org.cyridor.hello.service.db.EntityQuery;

import org.cyridor.hello.BaseActivity;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.customview.AutoSizeTextView;
import org.cyridor.hello.view.customview.ImageTextLayoutForMap;

/**
 * 频道地图定位
 */
public class ServiceMapLocationActivity extends BaseActivity {

    /**
     * Bundle keys written into each marker's extra info when it is added, and read back by
     * markerClickListener.
     */
    public static final String KEY_ACCOUNT_ID = "account_id";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LON = "lon";

    public ImageView switchChannelView;
    public ImageView rightActionView;
    public ImageView leftBackView;
    public AutoSizeTextView titleView;
    /**
     * Created in startLocation and stopped in onDestroy.
     */
    public LocationClient locationClient;
    public BDLocationListener myListener = new MyLocationListener();
    public String channelId;
    public BaiduMap baiduMap;
    public MapView mapView;
    /**
     * Markers by member account id. A second member with the same id replaces the entry, while the
     * first marker stays on the map.
     */
    public Map<String, Marker> markers = new HashMap<>();
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_service_map_location);
        context = this;
        View actionbar = findViewById(R.id.actionbar);
        actionbar.setBackgroundColor(Color.parseColor("#FAFAFA"));

        // Must be present, because the member filter below calls equals on it.
        channelId = getIntent().getStringExtra("channel_id");

        switchChannelView = findViewById(R.id.iv_switch_channel);
        switchChannelView.setVisibility(View.GONE);

        rightActionView = findViewById(R.id.bt_actionbar_right);
        rightActionView.setVisibility(View.GONE);

        titleView = findViewById(R.id.actionbar_title);
        titleView.setText("查看位置");
        titleView.setTextColor(Color.rgb(0,0,0));

        int padding = ViewHelper.dp2px(this, 10);

        leftBackView = findViewById(R.id.bt_actionbar_left);
        leftBackView.setPadding(padding, padding, padding, padding);
        leftBackView.setImageResource(R.drawable.channel_left_back);
        leftBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapView = (MapView) findViewById(R.id.map_chat);
        baiduMap = mapView.getMap();
        // Zoom 18 is set once here; later location fixes only change the target.
        MapStatus mapStatus = new MapStatus.Builder().zoom(18).build();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        baiduMap.setMyLocationEnabled(true);
        //标记点击事件
        baiduMap.setOnMarkerClickListener(markerClickListener);

        //类似于键值对，查找该BeanClass在数据库所生成表的数据
        List<ServiceUserInfo> members = EntityQuery.query(ServiceUserInfo.class);

        // Removing in place shifts later rows down, so i is stepped back to recheck the same slot.
        // With rows [other, other, mine], index 0 is checked three times and only mine remains.
        for (int i = 0; i < members.size(); i++) {
            if (!channelId.equals(members.get(i).getChannelId())) {
                members.remove(i);
                i--;
            }
        }
        // Location starts before any marker exists. Markers appear later, as each background task
        // hands its marker to the main thread.
        startLocation();
        for (int i = 0; i < members.size(); i++) {
            // Label view built on the main thread; its image is set later by the background task.
            final ImageTextLayoutForMap textLayout = new ImageTextLayoutForMap(this);
            textLayout.setBackgroundColor(Color.alpha(9));
            textLayout.setText(members.get(i).getUserName());
            final String title = members.get(i).getUserName();
            // Copied into a final local so the inner classes can capture the member index.
            final int finalI = i;
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    //获得图片
                    Bitmap headBmp = null;
                    if (!StringUtils.isEmpty(members.get(finalI).getUserHead())) {
                        // Requests a fixed 60 by 60 resized avatar through the URL query. The
                        // download blocks, which is why it runs on a network IO thread.
                        headBmp = ImageLoaderUtils.syncDownload(context
                                ,members.get(finalI).getUserHead()+"?x-oss-process=image/resize,m_fixed,h_60,w_60");
                    }
                    //设置View
                    if (headBmp != null) {
                        textLayout.setImageRes(headBmp);
                    } else {
                        // With no head URL, or when the download yields null, the launcher icon is
                        // used instead.
                        textLayout.setImageRes(R.drawable.ic_launcher);
                    }
                    // The marker icon is the label view rendered to a bitmap by captureView.
                    BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(captureView(textLayout));
                    //获取baidumap的坐标类型
                    SDKInitializer.getCoordType();
                    // A member without a latitude or longitude is skipped. parseDouble below throws
                    // on a non-numeric latitude or longitude.
                    if (StringUtils.isEmpty(members.get(finalI).getLat()) || StringUtils.isEmpty(members.get(finalI).getLng())){
                        return;
                    }
                    // Member coordinates are treated as GPS and converted to BD09 here, while the
                    // device location needs no conversion because the client is set to BD09ll.
                    // draggable lets the user move the marker.
                    final MarkerOptions overlayOptions = new MarkerOptions()
                            .position(convertGpsToBaidu(Double.parseDouble(members.get(finalI).getLat())
                                    ,Double.parseDouble(members.get(finalI).getLng()))
                            ).icon(bd).title(title).zIndex(9).draggable(true);
                    // The map and markers are touched only on the main thread, one task at a time.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //在地图上添加Marker，并显示
                            Marker marker = (Marker) baiduMap.addOverlay(overlayOptions);
                            Bundle info = new Bundle();
                            info.putString(KEY_ACCOUNT_ID,members.get(finalI).getAccountId());
                            info.putString(KEY_LAT,members.get(finalI).getLat());
                            info.putString(KEY_LON,members.get(finalI).getLng());
                            marker.setExtraInfo(info);
                            markers.put(members.get(finalI).getAccountId(), marker);
                        }
                    });
                }
            });
        }
    }

    //将View转换成Bitmap
    private Bitmap captureView(View view) {
        // Measuring with UNSPECIFIED lets the view take its natural size. A layout at that size is
        // needed before a view that is not attached to a window can build a drawing cache.
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // The returned bitmap is created from the drawing cache, and the cache stays enabled on
        // the view.
        return Bitmap.createBitmap(view.getDrawingCache());
    }

    public BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Markers without extra info, or with an empty account id, open nothing.
            Bundle bundle = marker.getExtraInfo();
            if (bundle != null){
                String accountId = bundle.getString(KEY_ACCOUNT_ID);
                String lat = bundle.getString(KEY_LAT);
                String lon = bundle.getString(KEY_LON);
                if (!StringUtils.isEmpty(accountId)) {
                    // The popup is given longitude before latitude.
                    NavigationInfoPop.getInstance().showPopupWindow(context,lon,lat);
                }
            }
            return false;
        }
    };

    //将GPS转换成BD09
    private LatLng convertGpsToBaidu(double latitude, double longitude){
        // Converts a GPS coordinate to BD09 so member positions line up with the map. A new
        // converter is built on each call.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        // sourceLatLng待转换坐标系的经纬度
        LatLng sourceLatLng = new LatLng(latitude, longitude );
        converter.coord(sourceLatLng);
        return converter.convert();
    }

    /**
     * 定位
     */
    public class MyLocationListener implements BDLocationListener {


        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Direction is fixed at 100. Each fix is also saved to StateData and recenters the
            // map.
            MyLocationData myLoctionData = new MyLocationData.Builder().direction(100.0f)
                    .latitude(bdLocation.getLatitude()).longitude(bdLocation.getLongitude()).build();
            baiduMap.setMyLocationData(myLoctionData);
            LatLng latLng = new LatLng(bdLocation.getLatitude(),bdLocation.getLongitude());
            // Only GPS, network and offline fixes are saved to StateData. Every received location,
            // of any type, still updates the position dot and recenters the map.
            if (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation || bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                StateData.setLocation(bdLocation.getLatitude(), bdLocation.getLongitude());
            }
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    private void startLocation() {
        // The listener is registered before the client starts so the first callback is not missed.
        locationClient = new LocationClient(MtApplication.getInstance());
        locationClient.registerLocationListener(myListener);
        // The client is started here, before options are set, and started again at the end once
        // setLocOption has applied them.
        locationClient.start();

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式，默认高精度
        option.setCoorType("BD09ll");//设置坐标类型
        option.setScanSpan(0);//设置发起定位请求的间隔，单位毫秒
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);
        option.setLocationNotify(true);//可选，默认false，设置是否使gps有效时按照1s1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation
        option.setIgnoreKillProcess(false);
        option.setOpenGps(true);
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要

        locationClient.setLocOption(option);

        locationClient.start();
        // Asks for a fix right away; the result arrives through myListener.
        locationClient.requestLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView needs the activity's resume and pause forwarded to it.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        // The listener is unregistered and the client stopped before the map is destroyed, so no
        // fix reaches a destroyed map.
        locationClient.unRegisterLocationListener(myListener);
        locationClient.stop();
        mapView.onDestroy();
        super.onDestroy();
    }
}
