/*
 * Shows a Baidu map and hands a chosen address back to the calling screen. In the default mode it
 * registers a location listener and asks for a fix. When the fix arrives it stores the
 * coordinates, reverse-geocodes them into the address text and centres the map, and every finished
 * map move geocodes the new centre again. Tapping the address text or the confirm button returns
 * that text as the "location" extra; the no-location row returns an empty string. With source set
 * to WebActivity it shows a point passed in the intent with gestures disabled, and Back or cancel
 * start ImMainActivity.
 */
package org.cyridor.hello.postmessage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import org.cyridor.commonlibrary.aty.BaseActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.customview.AutoSizeTextView;
import org.cyridor.hello.imchat.ImMainActivity;

public class ChooseMapActivity extends BaseActivity {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private TextView show_text;
    Context mContext;
    AutoSizeTextView actionbar_title;
    ImageView iv_switch_channel;
    ImageView bt_actionbar_left, bt_actionbar_right;
    TextView bt_actionbar_left_text, bt_actionbar_right_text;
    private LocationClient mLocationClient;
    ImageView iv_loction_point;
    RelativeLayout rel_no_location;
    /**
     * The same instance is registered in initLocation and unregistered in onDestroy; unregistering
     * needs this exact object.
     */
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Created with the activity whatever the mode, shared by every getAddress call, and destroyed
     * in onDestroy.
     */
    private GeoCoder mGeoCoder = GeoCoder.newInstance();
    /**
     * Only "WebActivity" is ever compared against this field; any other value, including this
     * default, gives the pick-a-location mode.
     */
    String source = "PostActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_map);
        mContext = ChooseMapActivity.this;
        //没有传来源时保留默认值
        String sourceExtra = getIntent().getStringExtra("source");
        if (sourceExtra != null) {
            source = sourceExtra;
        }
        mMapView = findViewById(R.id.map_chat);
        show_text = findViewById(R.id.show_text);
        // Tapping the address returns it trimmed, exactly as the confirm button does.
        show_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("location", show_text.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mBaiduMap = mMapView.getMap();
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18)
                .build());
        mBaiduMap.setMapStatus(update);
        // listener is a field initialised when the activity object is constructed, so it is
        // already set here even though it is declared further down.
        mBaiduMap.setOnMapStatusChangeListener(listener);
        // Must run before initShowLocation, which uses rel_no_location, bt_actionbar_right_text
        // and iv_loction_point as found by initView.
        initView();
        if (source.equals("WebActivity")) {
            initShowLocation();
        } else {
            initLocation();
        }
    }

    private void initShowLocation() {
        //不显示No location
        rel_no_location.setVisibility(View.GONE);
        //不显示确定文字
        bt_actionbar_right_text.setVisibility(View.GONE);
        //拿到传来的经纬度
        Bundle extras = getIntent().getExtras();
        // The keys are "lon" and "lag", and missing values read as 0. In this mode the intent must
        // carry extras, since extras is used directly.
        double longitude = extras.getDouble("lon", 0);
        double latitude = extras.getDouble("lag", 0);
        int zoom = extras.getInt("zoom", 0);
        //重新设置位置点图标
        iv_loction_point.setImageResource(R.drawable.post_other_location);
        // A zero in either coordinate counts as missing. For example, lon 0 with lat 30 shows the
        // toast, so a real point on the equator or prime meridian is rejected too.
        if (longitude != 0 && latitude != 0) {
            //重新定位
            LatLng latlng = new LatLng(latitude, longitude);
            MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latlng).zoom(18)
                    .build());
            mBaiduMap.setMapStatus(update);
            getAddress(new LatLng(latitude, longitude));
            // Stops the user panning away from the given point, which would replace its address
            // with another one.
            mBaiduMap.getUiSettings().setAllGesturesEnabled(false);
        } else {
            Toast.makeText(mContext, "无法获取当前位置", Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        actionbar_title = findViewById(R.id.actionbar_title); //标题
        actionbar_title.setText("位置"); //设置标题
        actionbar_title.setTextColor(Color.rgb(255, 255, 255)); //标题颜色
        iv_switch_channel = findViewById(R.id.iv_switch_channel); //钥匙
        iv_switch_channel.setVisibility(View.GONE); //隐藏钥匙
        bt_actionbar_right = findViewById(R.id.bt_actionbar_right);//右边图标显示隐藏
        bt_actionbar_right.setVisibility(View.GONE); //隐藏右侧图标
        bt_actionbar_left = findViewById(R.id.bt_actionbar_left);//左侧图标
        bt_actionbar_left.setVisibility(View.GONE);//隐藏左侧图标
        bt_actionbar_right_text = findViewById(R.id.bt_actionbar_right_text);//显示右侧文字按钮
        bt_actionbar_right_text.setVisibility(View.VISIBLE);
        bt_actionbar_right_text.setText("确定");
        bt_actionbar_right_text.setTextColor(Color.rgb(255, 255, 255));
        bt_actionbar_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("location", show_text.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        bt_actionbar_left_text = findViewById(R.id.bt_actionbar_left_text);//显示左侧文字按钮
        bt_actionbar_left_text.setVisibility(View.VISIBLE);
        bt_actionbar_left_text.setText("取消");
        bt_actionbar_left_text.setTextColor(Color.rgb(255, 255, 255));
        bt_actionbar_left_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In WebActivity mode, cancel starts ImMainActivity and does not call finish here.
                if (source.equals("WebActivity")) {
                    ImMainActivity.start(ChooseMapActivity.this);
                } else {
                    finish();
                }
            }
        });
        iv_loction_point = findViewById(R.id.loction_point);
        rel_no_location = findViewById(R.id.no_location);
        rel_no_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty location string is how "no location" reaches the caller.
                Intent intent = new Intent();
                intent.putExtra("location", "");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Acts only on Back, and still passes the event to super afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && source.equals("WebActivity")) {
            ImMainActivity.start(ChooseMapActivity.this);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initLocation() {
        mLocationClient = new LocationClient(this);
        //注册定位监听
        mLocationClient.registerLocationListener(myListener);
        //开始定位
        mLocationClient.start();
        //定位参数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置精度
        // Fixes arrive as BD09ll latitude and longitude and go straight into LatLng for the map
        // and geocoder, so this type has to match what the map uses.
        option.setCoorType("BD09ll");//设置返回坐标类型
        // A scan span of 0 asks for a single fix, not periodic updates.
        option.setScanSpan(0);
        option.setIsNeedAddress(true);//设置是否返回地址信息
        option.setOpenGps(true); //设置是否开gps
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true); //返回的定位结果包含位置描述
        option.setIsNeedLocationPoiList(true); //返回的定位结果包含POI列表
        option.setIgnoreKillProcess(false); //定位服务在独立进程中，设置stop时是否结束该服务
        option.setOpenGps(true); //开gps
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        mLocationClient.requestLocation();
    }

    BaiduMap.OnMapStatusChangeListener listener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // The target is the map centre after any finished move, so the shown address follows
            // the point under the centre marker.
            getAddress(mapStatus.target);
        }
    };

    /**
     * Looks up the address of latLng asynchronously and writes it into show_text when the answer
     * arrives. Setting the listener again on every call does no harm, because each listener does
     * the same thing.
     */
    public void getAddress(LatLng latLng) {
        //反向地理编码
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(latLng);
        mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // show_text is the only store of the chosen address; every return path reads it
                // back from here.
                show_text.setText(reverseGeoCodeResult.getAddress());
            }
        });
        mGeoCoder.reverseGeoCode(option);
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            MyLocationData locData = new MyLocationData.Builder().direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            //反向地理编码
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            //保存地图的信息类
            SeleteTypeInfo.getInstance().setLa(location.getLatitude());
            SeleteTypeInfo.getInstance().setLo(location.getLongitude());
            getAddress(latLng);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng);
            // Centres the map on the fix; any status-change finish this causes geocodes the centre
            // again through the listener.
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The MapView gets the activity lifecycle calls forwarded here and in onResume and
        // onDestroy.
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MapView.setMapCustomEnable(false);
        // mLocationClient stays null in WebActivity mode because initLocation never ran, so the
        // guard is needed.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
        }
        mGeoCoder.destroy();
        mMapView.onDestroy();
    }

}
