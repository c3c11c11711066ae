/*
 * Detail screen for one road. It takes the record passed in under "model" and shows a Baidu map
 * with numbered cluster markers, plus three tabs that split nearby records by congestion. onCreate
 * sets up the map, then initData builds the tabs and fetches up to 30 records on the network pool.
 * The callback converts each coordinate, adds a marker and sorts the record into one of three
 * lists, then posts the camera move, dialog close and fragment loads to the main thread. Tab
 * fragments move the camera through a shared callback, but only after onMapLoaded. The scale
 * button slides the bottom sheet down and back.
 */
package org.cyridor.hello.chat.myactivity;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.net.http.request.NetWrapper;

import java.util.ArrayList;
import java.util.List;

import org.cyridor.commonlibrary.aty.BaseCompatActivity;
import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.interfaces.MapViewGpsInterfase;
import org.cyridor.hello.chat.interfaces.NetWorkInterface;
import org.cyridor.hello.chat.model.TrafficJamMediaModel;
import org.cyridor.hello.chat.myfragment.BaseFragmentStatePagerAdapter;
import org.cyridor.hello.chat.myfragment.RoadCrowdFragment;
import org.cyridor.hello.chat.myfragment.RoundSituationFragment;
import org.cyridor.hello.chat.myfragment.UnblockedFragment;
import org.cyridor.hello.chat.utils.clusterutil.clustering.Cluster;
import org.cyridor.hello.chat.utils.clusterutil.clustering.ClusterItem;
import org.cyridor.hello.chat.utils.clusterutil.clustering.ClusterManager;
import org.cyridor.hello.util.StateData;
import org.cyridor.hello.util.ToastUtils;
import org.cyridor.hello.util.Utils;
import org.cyridor.hello.view.dialog.LoadingDialog;

public class RoadDetailActivity extends BaseCompatActivity implements View.OnClickListener, BaiduMap.OnMapLoadedCallback {

    /**
     * Holds the record passed in under "model". The load callback reassigns it to each fetched
     * record, so after loading it holds the last one.
     */
    TrafficJamMediaModel model;

    private List<TrafficJamMediaModel> roadCrowdList;
    private List<TrafficJamMediaModel> roundSituationList;
    private List<TrafficJamMediaModel> unblockedList;

    private View mBottomSheet;
    /**
     * False while the bottom sheet is fully shown and true while it is slid down; it flips on each
     * scale click.
     */
    private boolean bottomSheetCloseFlag;
    private final boolean isFirstLoc = true;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    public LocationClient mLocationClient;
    public RoadDetailActivity.MyLocationListener myListener = new RoadDetailActivity.MyLocationListener();
    private ClusterManager<RoadDetailActivity.MyItem> mClusterManager;
    private LatLng latLng;
    /**
     * Set only by onMapLoaded; until then, tab callbacks skip their map moves.
     */
    private boolean mapLoadedFlag = false;

    private XTabLayout xTablayout;
    private ViewPager viewPager;

    private RoadCrowdFragment roadCrowdFragment;
    private RoundSituationFragment roundSituationFragment;
    private UnblockedFragment unblockedFragment;

    private List<Fragment> fragmentList; // ViewPager的数据源
    private List<String> mTitleList; // 页卡标题集合


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_detail);

        // Without extras, onCreate returns before the map and tabs are set up, leaving mMapView
        // null.
        if (getIntent().getExtras() == null) {
            return;
        }
        model = getIntent().getExtras().getParcelable("model");

        // The map and cluster manager must exist before initData, which feeds markers to them.
        initMapSdk();

        xTablayout = (XTabLayout) findViewById(R.id.xtb_road_detail);
        viewPager = (ViewPager) findViewById(R.id.vp_road_detail);
        fragmentList = new ArrayList<>();
        mTitleList = new ArrayList<>();

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_scale).setOnClickListener(this);
        mBottomSheet = findViewById(R.id.bottom_sheet);


        initData();
    }


    private void initMapSdk() {
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(true);
        //通过getMap()获取BaiduMap对象
        mBaiduMap = mMapView.getMap();

        // onMapLoaded on this activity is what sets mapLoadedFlag.
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setMyLocationEnabled(true);

        // 初始化ClusterManager
        mClusterManager = new ClusterManager<MyItem>(this, mBaiduMap);
        // Both click listeners return false, reporting a tap on a cluster or a marker as not
        // handled.
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItem>() {

            @Override
            public boolean onClusterClick(Cluster<MyItem> cluster) {
                return false;
            }
        });

        //添加覆盖物图标点击事件
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>() {

            @Override
            public boolean onClusterItemClick(MyItem item) {
                return false;
            }
        });
        //设置地图监听，当地图状态发生改变时，进行点聚合运算
        mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
        //设置maker点击时的响应
        mBaiduMap.setOnMarkerClickListener(mClusterManager);

        // The location client is built on the application context and delivers fixes to myListener
        // once initLocation starts it.
        mLocationClient = new LocationClient(MtApplication.getInstance());
        mLocationClient.registerLocationListener(myListener);
    }

    private void initData() {


        roadCrowdList = new ArrayList<>();
        roundSituationList = new ArrayList<>();
        unblockedList = new ArrayList<>();

        // Titles are matched to fragments by position: congestion, slow and unblocked, the same
        // order as fragmentList below.
        mTitleList.clear();
        mTitleList.add("拥堵");
        mTitleList.add("缓行");
        mTitleList.add("畅通");


        // All three fragments share this callback. A request to centre on a point is dropped, not
        // queued, if the map has not finished loading.
        MapViewGpsInterfase mapViewGpsInterfase = new MapViewGpsInterfase() {
            @Override
            public void onLocation(LatLng latLng) {
                if (mapLoadedFlag) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 20));
                }
            }
        };

        roadCrowdFragment = new RoadCrowdFragment();
        roundSituationFragment = new RoundSituationFragment();
        unblockedFragment = new UnblockedFragment();

        roadCrowdFragment.setMapViewGpsListener(mapViewGpsInterfase);
        roundSituationFragment.setMapViewGpsListener(mapViewGpsInterfase);
        unblockedFragment.setMapViewGpsListener(mapViewGpsInterfase);

        // 给TabLayout设置tab布局模式 此模式下Tab均分后一直处于占屏状态且无法滑动
        xTablayout.setTabMode(XTabLayout.MODE_FIXED);
        fragmentList.add(roadCrowdFragment);
        fragmentList.add(roundSituationFragment);
        fragmentList.add(unblockedFragment);

        // 设置适配器
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new BaseFragmentStatePagerAdapter(getSupportFragmentManager(), fragmentList, mTitleList));

        // TabLayout 一些初始化的监听事件操作
        xTablayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab Tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
            }
        });
        xTablayout.setupWithViewPager(viewPager);

        TextView mBtnTitle = (TextView) findViewById(R.id.tv_title);

        // model is still the record from the intent here; it is replaced only later, inside the
        // load callback.
        mBtnTitle.setText(model.getRoadName());

        // The dialog is closed on both the error and the success path below.
        LoadingDialog.getInstance().initLoadingDialogAndShow(this, "请稍候...");

        // The callback runs on the network thread, so every UI step inside it is posted to the
        // main thread.
        getTrafficJamMedia(model, 4, 30, new NetWorkInterface() {
            @Override
            public void onResult(JsonUtils.Result result) {
                // A code of "0" means success, and result.msg then carries the JSON list. Any
                // other code shows msg as a toast and stops.
                if (!"0".equals(result.code)) {
                    AppExecutors.getInstance().mainThread().post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.getInstance().close();
                            ToastUtils.showShortToast(RoadDetailActivity.this, result.msg);
                        }
                    });
                    return;
                }

                List<TrafficJamMediaModel> lists = GsonUtils.jsonToList(result.msg, TrafficJamMediaModel.class);

                List<MyItem> mItems = new ArrayList<>();

                for (int i = 0; i < lists.size(); i++) {
                    model = lists.get(i);
                    // Coordinates are converted and written back into the record, so the fragments
                    // and the markers both see the converted position.
                    LatLng sourceLatLng = Utils.conversionCoordinates(model.getSlat(), model.getSlng());

                    model.setSlat(sourceLatLng.latitude);
                    model.setSlng(sourceLatLng.longitude);
                    // The loop index becomes the marker's rank, so the first record is labelled 1.
                    MyItem mItem = new MyItem(sourceLatLng, model, i);
                    mItems.add(mItem);

                    // Only the first record centres the map, at zoom 20.
                    if (i == 0) {
                        AppExecutors.getInstance().mainThread().post(new Runnable() {
                            @Override
                            public void run() {
                                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(sourceLatLng, 20));
                            }
                        });
                    }

                    // Same split as the list screen: congestion 2 or 3 goes to the congestion tab,
                    // 1 to slow, and anything else to unblocked.
                    if (model.getCongestion() == 2 || model.getCongestion() == 3) {
                        roadCrowdList.add(model);
                    } else if (model.getCongestion() == 1) {
                        roundSituationList.add(model);
                    } else {
                        unblockedList.add(model);
                    }

                }

                // Clearing first keeps markers from an earlier load from staying on the map
                // alongside the new ones.
                mClusterManager.clearItems();
                // 添加一堆带有位置和图标的 item 到集合中
                mClusterManager.addItems(mItems);
                mClusterManager.cluster();

                AppExecutors.getInstance().mainThread().post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.getInstance().close();

                        // The fragments receive their lists only after the loop has filled all
                        // three.
                        roadCrowdFragment.loadData(roadCrowdList);
                        roundSituationFragment.loadData(roundSituationList);
                        unblockedFragment.loadData(unblockedList);

                    }
                });
            }
        });

    }


    /**
     * Cluster marker for one fetched record. Its position is the converted coordinate and its icon
     * shows the record's rank.
     */
    public class MyItem implements ClusterItem {

        private final LatLng mPosition;
        private final TrafficJamMediaModel model;
        private final int curIndex;

        private MyItem(LatLng latLng, TrafficJamMediaModel model, int index) {
            mPosition = latLng;
            this.model = model;
            this.curIndex = index;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public BitmapDescriptor getBitmapDescriptor() {
            // A fresh view is inflated and turned into a bitmap on each call; index 0 shows "1"
            // and index 4 shows "5".
            View view = LayoutInflater.from(RoadDetailActivity.this).inflate(R.layout.item_road_rank_point, null, false);
            TextView greenTv = view.findViewById(R.id.tv_rank);
            greenTv.setText(String.format("%s", curIndex + 1));

            return BitmapDescriptorFactory
                    .fromView(view);
        }

        @Override
        public BitmapDescriptor getBitmapDescriptor(Bitmap icon) {
            return null;
        }
    }

    /**
     * 初始化定位
     */
    private void initLocation() {

        // Requests a high-accuracy fix in bd09ll, the coordinate type the Baidu map draws in, with
        // address, description and nearby POI data. Results arrive in MyLocationListener.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);//间隔发送定位请求的时间 单位ms
        option.setIsNeedAddress(true);//地址信息
        option.setOpenGps(true);//使用GPS
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(true);//返回位置描述信息
        option.setIsNeedLocationPoiList(true);//位置的附近poi
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);//禁用模拟定位

        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }


    private void getTrafficJamMedia(final TrafficJamMediaModel model, final int mType, final int limit, final NetWorkInterface netWorkInterface) {
        // The start id is the current time in whole seconds; for example, 12,345,678 ms gives
        // 12,345.
        final long startId = System.currentTimeMillis() / 1000;

        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // A blocking request run on the network pool. Its result goes straight to the
                // callback without switching threads.
                JsonUtils.Result result = NetWrapper.getTrafficJamMediaByRoad(MtNetUtil.getInstance().getAccountID(), model.getRoadName(), startId, model.getSlat(), model.getSlng(), mType, limit);
                netWorkInterface.onResult(result);
            }
        });


    }

    @Override
    public void onMapLoaded() {
        // From here on, tab callbacks may move the camera.
        mapLoadedFlag = true;
        // The call is static, so it turns off the custom map style for map views in general, not
        // just this one.
        MapView.setMapCustomEnable(false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // The null check covers the early return in onCreate, where the map view is never looked
        // up.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();

    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            JMLog.d("获取定位结果");
            // Each fix updates the shared latLng field, the location dot and the app-wide
            // StateData location. It then moves the camera to zoom 16, wider than the zoom 20 used
            // for records.
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            //设置定位数据
            mBaiduMap.setMyLocationData(locData);

            StateData.setLocation(location.getLatitude(), location.getLongitude());

            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 16));

        }

    }

    /**
     * Created on the first scale click and reused afterwards; only its end value changes.
     */
    ObjectAnimator objectAnimatorY;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_scale) {
            // Slides by 80% of the sheet's current height, so a 500 px sheet moves 400 px down and
            // leaves 100 px visible.
            int height = (int) (mBottomSheet.getHeight() * 0.8);
            if (objectAnimatorY == null) {
                objectAnimatorY = new ObjectAnimator();
                objectAnimatorY.setTarget(mBottomSheet);
                objectAnimatorY.setPropertyName("translationY");
                objectAnimatorY.setInterpolator(new DecelerateInterpolator());
                objectAnimatorY.setDuration(500);
            }
            // With a single value, the animator starts from the current translation, so a click
            // during an animation reverses from wherever the sheet is.
            objectAnimatorY.setFloatValues(bottomSheetCloseFlag ? 0 : height);
            objectAnimatorY.start();
            // Flipped after starting, so the next click goes the other way.
            bottomSheetCloseFlag = !bottomSheetCloseFlag;
        }
    }
}
