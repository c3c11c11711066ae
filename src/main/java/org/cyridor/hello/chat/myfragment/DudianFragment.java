/*
 * Shows a Baidu map centred on the device's location, with traffic items fetched for the on-screen
 * area grouped into clustered markers. onCreateView wires the map, cluster manager, click handlers
 * and buttons, then starts a single-shot location fix that MyLocationListener draws and animates
 * to. Tapping the search label hides it, fetches items inside the visible bounds on a network
 * thread and replaces the markers; the label fades back in once the map stops moving. A cluster
 * tap opens CrowdPointActivity with every item's model, and a single marker opens
 * RoadDetailActivity. The map view follows the fragment's resume, pause and visibility, and is
 * destroyed with the view.
 */
package org.cyridor.hello.chat.myfragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;


import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.net.http.request.NetWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.cyridor.commonlibrary.aty.BaseSupportFragment;
import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.interfaces.NetWorkInterface;
import org.cyridor.hello.chat.model.TrafficJamMediaModel;
import org.cyridor.hello.chat.myactivity.CrowdPointActivity;
import org.cyridor.hello.chat.myactivity.RoadDetailActivity;
import org.cyridor.hello.chat.utils.clusterutil.clustering.Cluster;
import org.cyridor.hello.chat.utils.clusterutil.clustering.ClusterItem;
import org.cyridor.hello.chat.utils.clusterutil.clustering.ClusterManager;
import org.cyridor.hello.imchat.ImContract;
import org.cyridor.hello.util.StateData;
import org.cyridor.hello.util.Utils;
import org.cyridor.hello.view.dialog.LoadingDialog;

public class DudianFragment extends BaseSupportFragment implements ImContract.View, BaiduMap.OnMapLoadedCallback {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Replaced on each back-to-location tap; onDestroyView stops whichever instance is current.
     */
    public LocationClient mLocationClient;
    private ImageView ivBackToCurrentLocation;//回到当前位置

    private final boolean isFirstLoc = true; // 是否首次定位
    /**
     * One listener instance is shared by every LocationClient built here, so unregistering it from
     * the old client on a retap detaches only that client.
     */
    public MyLocationListener myListener = new MyLocationListener();
    /**
     * Last received fix, written by the listener and used as the camera target.
     */
    private LatLng latLng;
    /**
     * Holds the MyItem markers; each search result clears and refills it.
     */
    private ClusterManager<MyItem> mClusterManager;
    private TextView mTvSearch;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 可见时恢复地图，不可见时暂停地图
        if (isVisibleToUser) {
            // The hint can arrive before onCreateView or after onDestroyView, when mMapView is
            // null, so both branches guard.
            if (mMapView != null) {
                mMapView.onResume();
            }
        } else {
            if (mMapView != null) {
                mMapView.onPause();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dudian, container, false);
        mMapView = view.findViewById(R.id.mapView);
        mBaiduMap = mMapView.getMap();
        // The load callback and the location layer are set on the map before the cluster manager
        // is attached to it.
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setMyLocationEnabled(true);
        // After each pan or zoom finishes, the label hidden by a search tap fades from alpha 0 to
        // 1 over 600 ms, offering a search of the new area.
        mClusterManager = new ClusterManager<MyItem>(getContext(), mBaiduMap) {
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                super.onMapStatusChangeFinish(mapStatus);
                if (mTvSearch.getVisibility() == View.GONE) {
                    mTvSearch.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mTvSearch, "alpha", 0f, 1f);
                    animator.setDuration(600);
                    animator.start();
                }
            }
        };
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItem>() {
            @Override
            public boolean onClusterClick(Cluster<MyItem> cluster) {
                // Collects the model of every item in the tapped cluster and passes the list under
                // "traffics".
                Bundle bundle = new Bundle();
                ArrayList<TrafficJamMediaModel> models = new ArrayList<TrafficJamMediaModel>();
                for (MyItem item : cluster.getItems()) {
                    models.add(item.model);
                }
                bundle.putParcelableArrayList("traffics", models);
                Intent intent = new Intent(getContext(), CrowdPointActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                return false;
            }
        });
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>() {
            @Override
            public boolean onClusterItemClick(MyItem myItem) {
                // A single marker passes just its own model under "model".
                Intent intent = new Intent(getContext(), RoadDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("model", myItem.model);
                intent.putExtras(bundle);
                startActivity(intent);
                return false;
            }
        });
        // The cluster manager receives both map movement and marker taps, which is how the two
        // click listeners above get called.
        mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
        mBaiduMap.setOnMarkerClickListener(mClusterManager);
        ivBackToCurrentLocation = view.findViewById(R.id.back_to_current_location_image);
        // Each tap stops the previous LocationClient, then builds and registers a new one and
        // replaces the field, so onDestroyView stops only the most recent one.
        ivBackToCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The location layer is switched on again before a fresh client is started.
                mBaiduMap.setMyLocationEnabled(true);
                if (mLocationClient != null) {
                    mLocationClient.unRegisterLocationListener(myListener);
                    mLocationClient.stop();
                }
                mLocationClient = new LocationClient(MtApplication.getInstance());
                mLocationClient.registerLocationListener(myListener);
                initLocation();
            }
        });
        this.mTvSearch = (TextView) view.findViewById(R.id.tv_search);
        this.mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label stays hidden until the map next stops moving, and the dialog shown
                // here is closed in the callback's finally block.
                mTvSearch.setVisibility(View.GONE);
                LoadingDialog.getInstance().initLoadingDialogAndShow(getContext(), "请稍候...");
                // Type 4 and limit 30 are passed through unchanged to the request.
                getTrafficJamMedia(4, 30, new NetWorkInterface() {
                    @Override
                    public void onResult(JsonUtils.Result result) {
                        try {
                            // This runs on the network thread. A null result or a message that
                            // parses to null returns early, and a parse exception is logged, but
                            // in every case finally still closes the dialog.
                            List<TrafficJamMediaModel> mediaList = result == null ? null
                                    : GsonUtils.jsonToList(result.msg, TrafficJamMediaModel.class);
                            if (mediaList == null) {
                                return;
                            }
                            List<DudianFragment.MyItem> myItems = new ArrayList<>();
                            for (TrafficJamMediaModel model : mediaList) {
                                // Each model's slat/slng is converted by
                                // Utils.conversionCoordinates into the map's LatLng before
                                // clustering.
                                LatLng position = Utils.conversionCoordinates(model.getSlat(), model.getSlng());
                                myItems.add(new DudianFragment.MyItem(position, model));
                            }
                            // Clearing first makes each result replace the previous markers
                            // instead of piling onto them.
                            mClusterManager.clearItems();
                            mClusterManager.addItems(myItems);
                            mClusterManager.cluster();
                        } catch (Exception e) {
                            JMLog.d("traffic list could not be read: " + e);
                        } finally {
                            // The dialog is a UI object, so closing it is posted to the main
                            // thread rather than done on the network thread.
                            AppExecutors.getInstance().mainThread().post(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.getInstance().close();
                                }
                            });
                        }
                    }
                });
            }
        });

        //声明LocationClient类
        mLocationClient = new LocationClient(MtApplication.getInstance());

        //注册监听函数
        mLocationClient.registerLocationListener(myListener);
        initLocation();
        return view;
    }


    /**
     * Configures one single-shot request (scan span 0) in high-accuracy mode with bd09ll
     * coordinates, address, description and nearby POIs, then starts it. mLocationClient must
     * already be set and have myListener registered; each call leads to one fix delivered to the
     * listener.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
//LocationMode.Hight_Accuracy：高精度；
//LocationMode. Battery_Saving：低功耗；
//LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
//gcj02：国测局坐标；
//bd09ll：百度经纬度坐标；
//bd09：百度墨卡托坐标；
//海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        option.setScanSpan(0);//可选，设置发起定位请求的间隔，int类型，单位ms
//如果设置为0，则代表单次定位，即仅定位一次，默认为0
//如果设置非0，需设置1000ms以上才有效

        option.setIsNeedAddress(true);//可选，设置是否需要地址信息

        option.setOpenGps(true);//可选，设置是否使用gps，默认false
//使用高精度和仅用设备两种定位模式的，参数必须设置为true

        option.setLocationNotify(false);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false

        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置描述信息
//可选，设置是否需要地址描述

        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要周边POI信息

        option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个service，并放到了独立进程。
//设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)

        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集

        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要

//需将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
//在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
//在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Location updates stop before the map is torn down, so a late fix is not drawn onto a
        // destroyed map.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        mBaiduMap.setOnMapTouchListener(null);
        mBaiduMap.setOnMarkerClickListener(null);
        MapView.setMapCustomEnable(false);
        mMapView.onDestroy();
        // Nulling the view lets the setUserVisibleHint guards skip it once the view is gone.
        mMapView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Left empty: this screen does not react to ImContract errors or messages.
     */
    @Override
    public void error(String s, int i) {

    }

    @Override
    public void newMsg(String s, int i, Map<String, String> map) {

    }

    /**
     * Inner rather than static because building the marker views needs the fragment's
     * getContext().
     */
    public class MyItem implements ClusterItem {
        /**
         * Position already converted in the search callback, not the model's raw coordinates.
         */
        private final LatLng mPosition;
        public TrafficJamMediaModel model;

        private MyItem(LatLng latLng, TrafficJamMediaModel model) {
            this.mPosition = latLng;
            this.model = model;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public BitmapDescriptor getBitmapDescriptor() {
            View markerView = LayoutInflater.from(getContext()).inflate(R.layout.item_dudian_point, null, false);
            // Congestion values 2 and 3 get the red background; every other value, including 0 and
            // 1, gets the other drawable.
            if (model.getCongestion() == 2 || model.getCongestion() == 3) {
                markerView.findViewById(R.id.view_traffic_level).setBackgroundResource(R.drawable.dudian_redbg);
            } else {
                markerView.findViewById(R.id.view_traffic_level).setBackgroundResource(R.drawable.dudian_origin);
            }
            return BitmapDescriptorFactory.fromView(markerView);
        }

        /**
         * Same marker view as above, plus the given bitmap placed in iv_du_thum as the thumbnail.
         */
        @Override
        public BitmapDescriptor getBitmapDescriptor(Bitmap bitmap) {
            View markerView = LayoutInflater.from(getContext()).inflate(R.layout.item_dudian_point, null, false);
            if (model.getCongestion() == 2 || model.getCongestion() == 3) {
                markerView.findViewById(R.id.view_traffic_level).setBackgroundResource(R.drawable.dudian_redbg);
            } else {
                markerView.findViewById(R.id.view_traffic_level).setBackgroundResource(R.drawable.dudian_origin);
            }
            ImageView mImage = markerView.findViewById(R.id.iv_du_thum);
            mImage.setImageBitmap(bitmap);
            return BitmapDescriptorFactory.fromView(markerView);
        }
    }

    /**
     * On each fix it stores latLng, draws the location dot, saves the position to StateData for
     * usable fix types, moves the camera to zoom 16, and then logs or toasts according to the fix
     * type.
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        // 接收定位结果
        public void onReceiveLocation(BDLocation location) {
            JMLog.d("获取定位结果");
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);
            // Only GPS, network and offline fixes are saved, so server, network or mode errors do
            // not overwrite the stored location.
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation) {
                StateData.setLocation(location.getLatitude(), location.getLongitude());
            }
            // 将地图移动到当前位置
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 16));
            // The camera has already moved above for every type, error results included; this
            // chain only logs or toasts, and network fixes do nothing.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                JMLog.d("onReceiveLocation: ");
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {

            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                Toast.makeText(getActivity(), "离线定位结果" + location.getAddrStr() + "   " + location.getLatitude() + "   " + location.getLongitude(), Toast.LENGTH_SHORT).show();
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                Toast.makeText(getActivity(), "服务器错误，请检查", Toast.LENGTH_SHORT).show();
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                Toast.makeText(getActivity(), "网络错误，请检查", Toast.LENGTH_SHORT).show();
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                Toast.makeText(getActivity(), "手机模式错误，请检查是否飞行", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onMapLoaded() {
        // Custom map styling is switched off once the map has loaded, and again in onDestroyView.
        MapView.setMapCustomEnable(false);
    }

    /**
     * Projects two screen points inset 50 px from the display's corners into map coordinates as
     * the query box. On a 1080x1920 display these are (50,50) and (1030,1870). The request then
     * runs on the networkIO executor, and the callback is invoked on that same thread. The
     * fragment must still be attached, or requireNonNull throws.
     */
    private void getTrafficJamMedia(int mType, int limit, final NetWorkInterface netWorkInterface) {
        Point topLeftPoint = new Point();
        topLeftPoint.x = 50;
        topLeftPoint.y = 50;
        LatLng topLeft = mBaiduMap.getProjection().fromScreenLocation(topLeftPoint);

        // The metrics come from the whole default display, not the map view, so the box assumes
        // the map fills the screen.
        DisplayMetrics dm = new DisplayMetrics();
        Objects.requireNonNull(getActivity())
                .getWindowManager().getDefaultDisplay().getMetrics(dm);

        Point bottomRightPoint = new Point();
        bottomRightPoint.x = dm.widthPixels - 50;
        bottomRightPoint.y = dm.heightPixels - 50;
        LatLng bottomRight = mBaiduMap.getProjection().fromScreenLocation(bottomRightPoint);
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // The account ID from MtNetUtil is sent along with the box corners, the type and
                // the limit.
                JsonUtils.Result result = NetWrapper.getTrafficJamMedia(MtNetUtil.getInstance().getAccountID(),
                        topLeft.latitude, topLeft.longitude, bottomRight.latitude,bottomRight.longitude, mType, limit);
                netWorkInterface.onResult(result);
            }
        });
    }
}
