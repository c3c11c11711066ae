/*
 * Shows online users as avatar markers on a Baidu map, keeps the camera on the device's own
 * position and hands the camera to SOS alerts for a while. detectSelfRunnable polls the tracking
 * position every second and converts it from GPS to Baidu coordinates; when that position is zero
 * it falls back to the Baidu LocationClient, whose MyLocationListener receives fixes already in
 * BD09ll. The contract's view methods (add, update, remove, replace, newSos, removeSos) keep
 * markerMap in step with the map overlays, and each marker's extra-info Bundle marks it as regular
 * or SOS. Marker icons are built on a network worker and attached on the main thread. The shared
 * flags mChanggeTag and isZoomMove decide whether any of these paths may move or zoom the camera;
 * a touch on the map clears them.
 */
package org.cyridor.hello.chat.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomControls;

import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.cyridor.library.StringUtils;
import com.cyridor.library.gps.GpsUtils;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.yun.channel.OnlineUser;
import com.cyridor.library.yun.channel.QNManager;
import com.cyridor.library.yun.gps.TracingGpsInfo;
import com.cyridor.library.yun.gps.TracingRoute;
import com.cyridor.library.yun.net.socket.data.chat.BaseInfo;
import com.cyridor.library.yun.net.socket.data.chat.SosInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyridor.commonlibrary.aty.BaseFragment;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.util.StateData;
import org.cyridor.hello.util.ViewHelper;
import org.cyridor.hello.view.customview.ImageTextLayoutForMap;
import org.cyridor.hello.view.customview.SosLayoutForMap;

public class MapExhibitionFragment extends BaseFragment implements View.OnClickListener, ExhibitionContract.View {

    private static final String KF_CHANNEL = "kf_channel";
    /**
     * Serves both as a Bundle key and as the value stored under it on SOS markers; regular markers
     * store an empty string under the same key, which is how clicks and newSos tell the two kinds
     * apart.
     */
    private static final String ACCOUNT_ID_TYPE = "SOS";

    public static final String BLACK_MODE = "black";
    public static final String WHITE_MODE = "wihte";
    /**
     * Keys of the extra-info Bundle on each marker. USER_INFO is written only on regular markers,
     * so SOS markers can never be rebuilt by the click handler or changMarker.
     */
    private static final String ACCOUNT_ID = "account_id";
    private static final String USER_INFO = "user_info";
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private final int IMAGE_VIEW_WIDTH = 32;
    /**
     * Last position reported by the Baidu location listener, in BD09ll.
     */
    private LatLng latLng;
    CountDownTimer countDownTimer;
    String current_mode;
    /**
     * Holds one marker per account id. add and newSos check it a second time on the main thread,
     * because icons are built asynchronously and two calls for the same account can both pass the
     * first check.
     */
    private final Map<String, Marker> markerMap = new HashMap<>();
    /**
     * The marker last highlighted by a click. It is set only for markers that carry user info, and
     * changMarker clears it.
     */
    private Marker sMarker;

    /**
     * The zoom last applied by automatic zooming. onTouch compares the rounded map zoom with it to
     * detect a manual zoom.
     */
    private int currentZoom;
    public LocationClient mLocationClient = null;
    private boolean isFirstLoc = true;
    public BDLocationListener myListener = new MyLocationListener();

    /**
     * Supplies zoom levels for add, update and remove. replace swaps in a new instance so later
     * calls start fresh.
     */
    private MapUtils mapUtils = new MapUtils();

    /**
     * Address from the last Baidu fix, returned by getAddrStr. It stays empty until the first
     * callback.
     */
    private String addrStr = "";

    /**
     * True while automatic recentering and zooming are allowed. A map touch clears it, a 60 s
     * countdown restores it, and locSelf sets it at once.
     */
    boolean mChanggeTag = true;
    /**
     * Nothing in this class sets this back to true. Once onTouch or roundZoom clears it, automatic
     * zoom stays off for the rest of this instance.
     */
    private boolean isZoomMove = true;
    private UserInfoListener userInfoListener;
    private long toRadioTime;

    /**
     * Tracks whether the traffic layer is on; roadCondition flips it.
     */
    private boolean isRoadCondition = false;

    /**
     * Every runnable in the class is posted here. onPause drops all of them at once.
     */
    private final Handler handler = new Handler();
    /**
     * Self-tracking loop. Each run reposts itself after 1 s. moveTo and onPause stop it, and
     * onResume, restoreMove and locSelf start it again.
     */
    private final Runnable detectSelfRunnable = new Runnable() {
        @Override
        public void run() {
            TracingGpsInfo info = TracingRoute.requestPicLocation();
            // A zero latitude means the tracking source has no position yet, so the else branch
            // uses Baidu location instead.
            if (info.getLat() != 0) {
                MyLocationData data = new MyLocationData.Builder()
                        .direction(100)
                        .latitude(conversionCoordinates(info.getLat(), info.getLon()).latitude)
                        .longitude(conversionCoordinates(info.getLat(), info.getLon()).longitude)
                        .build();
                mBaiduMap.setMyLocationData(data);
                // The converted position is saved so onCreateView can open the map there next
                // time.
                StateData.setLocation(conversionCoordinates(info.getLat(), info.getLon()).latitude, conversionCoordinates(info.getLat(), info.getLon()).longitude);
                AppExecutors.getInstance().mainThread().post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });

                //获取自己的位置后，设置好了自己的位置后，设置地图中心点
                if (mChanggeTag) {
                    // This local shadows the latLng field and is used only to center the camera.
                    LatLng latLng = conversionCoordinates(info.getLat(), info.getLon());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(latLng);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
            } else {
                //没有轨迹位置时，改用百度定位
                mBaiduMap.setMyLocationEnabled(true);
                // A new client is made only when none exists or it is stopped, so the fallback
                // does not restart location every second while a client is running.
                if (mLocationClient == null || !mLocationClient.isStarted()) {
                    mLocationClient = new LocationClient(MtApplication.getInstance());
                    mLocationClient.registerLocationListener(myListener);
                    initLocation();
                    mLocationClient.start();
                }
            }
            // Reposted on both branches, so the poll keeps running until something removes it.
            handler.postDelayed(this, 1000);
        }
    };

    private final boolean isMoveUp = false;
    /**
     * On a click on a regular marker, the marker is rebuilt with the red background and remembered
     * in sMarker. In every case with an account id, the click is then passed to the listener as an
     * SOS or a user click.
     */
    BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (userInfoListener != null) {
                Bundle bundle = marker.getExtraInfo();
                if (bundle != null) {
                    String accountID = bundle.getString(ACCOUNT_ID);
                    if (!StringUtils.isEmpty(accountID)) {
                        OnlineUser user = bundle.getParcelable(USER_INFO);
                        if (user != null) {
                            // Removing first is required, because add would only move an existing
                            // marker and would not change its icon. remove may also rezoom through
                            // mapUtils.
                            remove(accountID);

                            // Keeps the old marker object after its removal. changMarker later
                            // reads only its extra info.
                            sMarker = marker;

                            // The red marker appears only once add has finished building its icon
                            // on the worker thread.
                            add(user, true, false);
                        }


                        if (ACCOUNT_ID_TYPE.equals(bundle.getString(ACCOUNT_ID_TYPE))) {
                            userInfoListener.showSosInfo(accountID);
                        } else {
                            userInfoListener.showUserInfo(accountID);
                        }
                    }
                }
            }
            return false;
        }
    };
    /**
     * Absolute time in epoch milliseconds at which restoreRunnable may restore self-tracking.
     * newSos sets it from the hold time.
     */
    private long restoreDectectTime = System.currentTimeMillis();
    /**
     * Does nothing until the current time has reached restoreDectectTime (in ms). When it runs,
     * it takes itself off the handler and resumes self-tracking.
     */
    private final Runnable restoreRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() >= restoreDectectTime) {
                handler.removeCallbacks(this);
                QNManager.getInstance().invalidateMsg();
                restoreMove();
            }
        }
    };

    public MapExhibitionFragment() {
        // Required empty public constructor
    }

    private ExhibitionContract.Presenter presenter;
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MapExhibitionFragment.
     */
    public static MapExhibitionFragment newInstance() {
        return new MapExhibitionFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; any other context throws ClassCastException
        // here.
        ViewHelper.setScale((Activity) context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The mode is fixed to white before the layout is inflated, so the map style file matches
        // it.
        current_mode = WHITE_MODE;
        MapCustomFile.setMapCustomFile(getActivity(), current_mode);
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        FrameLayout frameLayout = view.findViewById(R.id.map_chat);
        // The MapView is created in code and added to the frame from the layout rather than
        // declared in XML.
        mMapView = new MapView(getActivity(), new BaiduMapOptions());
        frameLayout.addView(mMapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //获取baiduMap对象
        mBaiduMap = mMapView.getMap();
        MapStatusUpdate mapStatusUpdate = null;
        // Opens at zoom 14 on the last saved location, before any fix arrives.
        LatLng latLng = new LatLng(StateData.getLatitude(), StateData.getLongitude());
        MapStatus mapStatus = new MapStatus.Builder().target(latLng).zoom(14).build();
        mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        mBaiduMap.setMapStatus(mapStatusUpdate);
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                MapView.setMapCustomEnable(false);
            }
        });
        // Hides the MapView's second child when it is an ImageView or ZoomControls.
        View child = mMapView.getChildAt(1);
        if (child instanceof ImageView || child instanceof ZoomControls) {
            child.setVisibility(View.INVISIBLE);
        }
        //设置比例尺为不显示
        mMapView.showScaleControl(false);
        //设置缩放按钮为不显示
        mMapView.showZoomControls(false);

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                MapStatus mMapStatus = mBaiduMap.getMapStatus();
                if (mMapStatus == null) {
                    return;
                }
                double zoom = mMapStatus.zoom;
                // Any touch stops auto-centering until the countdown below finishes.
                mChanggeTag = false;

                // A rounded zoom that differs from the last automatic zoom means the user zoomed.
                // For example, with currentZoom 16, a pinch to 17.4 rounds to 17 and turns
                // automatic zoom off.
                if (currentZoom != roundZoom(zoom)) {
                    isZoomMove = false;
                }

                // 手动操作地图后，60秒内不再自动移动地图
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each touch cancels and restarts the 60 s timer, so auto-centering resumes 60 s
                // after the last touch.
                countDownTimer = new CountDownTimer(60000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        mChanggeTag = true;
                    }
                }.start();
            }
        });
        //marker点击事件
        mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
        // A presenter that already exists is reused. onDestroyView releases it and sets it to
        // null, so a recreated view gets a new one.
        if (presenter == null) {
            presenter = new ExhibitionP(this);
        }
        initBasePresenter(presenter);
        return view;
    }

    /**
     * Rounds half up through BigDecimal, so 15.5 gives 16 and 15.49 gives 15. As a side effect,
     * any zoom whose string form is longer than four characters (15.49, but not 16.0) turns off
     * isZoomMove.
     */
    public int roundZoom(double zoom) {
        if (String.valueOf(zoom).length() > 4) {
            isZoomMove = false;
        }
        BigDecimal bigDecimal = new BigDecimal(zoom);
        BigDecimal rounded = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
        // With scale 0 the string holds only integer digits, so parseInt never sees a decimal
        // point.
        return Integer.parseInt(rounded.toString());
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 改变所选中人员的图标
     */
    public void changMarker() {
        if (sMarker != null) {
            Bundle bundle = sMarker.getExtraInfo();
            if (bundle != null) {
                String accountID = bundle.getString(ACCOUNT_ID);
                if (!StringUtils.isEmpty(accountID)) {
                    remove(accountID);
                    OnlineUser user = bundle.getParcelable(USER_INFO);
                    add(user, false, false);
                }
            }
            // Cleared even when no account id is found, so a second call does nothing.
            sMarker = null;
        }
    }

    /**
     * 初始化定位
     */
    private void initLocation(){
        // Requires mLocationClient to be non-null. It configures high-accuracy fixes in BD09ll
        // about every 1100 ms, then starts the client and requests one fix. Because of BD09ll, the
        // listener uses coordinates unconverted, unlike tracking positions.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("BD09ll");
        //可选，设置返回经纬度坐标类型
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；

        option.setScanSpan(1100);
        //可选，设置发起定位请求的间隔，int类型，单位ms

        option.setIsNeedAddress(true);

        option.setOpenGps(true);
        //可选，设置是否使用gps

        option.setLocationNotify(true);
        //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果

        option.setIsNeedLocationDescribe(true);

        option.setIsNeedLocationPoiList(true);

        option.setIgnoreKillProcess(false);
        option.setOpenGps(true);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);

        mLocationClient.setLocOption(option);
        mLocationClient.start();
        mLocationClient.requestLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        //初始化定位
        mLocationClient = new LocationClient(MtApplication.getInstance());
        mLocationClient.registerLocationListener(myListener);
        initLocation();
        // The first self-tracking poll runs 1 s after resume.
        handler.postDelayed(detectSelfRunnable, 1000);
        QNManager.getInstance().invalidateMsg();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops every pending runnable, including a pending SOS restore. onResume restarts only
        // self-tracking.
        handler.removeCallbacksAndMessages(null);
        //关闭定位
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
    }

    @Override
    public void onDestroyView() {
        if (mLocationClient != null){
            mLocationClient.stop();
        }

        // Callbacks are detached before the MapView is destroyed so none run against a destroyed
        // map.
        mBaiduMap.setMyLocationEnabled(false);
        mBaiduMap.setOnMapTouchListener(null);
        mBaiduMap.setOnMarkerClickListener(null);
        MapView.setMapCustomEnable(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroyView();
        releaseBasePresenter(presenter);
        if (presenter != null) {
            presenter = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setUserInfoListener(UserInfoListener userInfoListener) {
        this.userInfoListener = userInfoListener;
    }

    /**
     * Counts each character in the CJK range as 1 and any other character as 0.5, then rounds up.
     * For example, "Tom" plus one CJK character gives 2.5, which becomes 3. A null value throws
     * NullPointerException, which add catches.
     */
    public static double getLength(String value) {
        double valueLength = 0;
        String chinese = "[\u4e00-\u9fa5]";
        // 获取字段值的长度，如果含中文字符，则每个中文字符长度为1，否则为0.5
        for (int i = 0; i < value.length(); i++) {
            // 获取一个字符
            String ch = value.substring(i, i + 1);
            // 判断是否为中文字符
            if (ch.matches(chinese)) {
                // 中文字符长度为1
                valueLength += 1;
            } else {
                // 其他字符长度为0.5
                valueLength += 0.5;
            }
        }
        // 进位取整
        return Math.ceil(valueLength);
    }

    @Override
    public void add(final OnlineUser user, final boolean isSelected, final boolean moveTo) {
        if (user == null) {
            JMLog.e("unknown user info");
            return;
        }
        if (markerMap.containsKey(user.accountID)) {
            update(user);
            if (moveTo) {
                moveTo(user.accountID);
            }
            return;
        }

        // Default nickname, kept if measuring or truncating throws.
        String nickName = "未知人物";
        try {
            double actualLength = getLength(user.nickName);
            // Seven CJK characters measure 7 and are kept. Eight measure 8, so the name is cut to
            // 12 GBK bytes (six CJK characters) plus an ellipsis. Fifteen ASCII letters measure 8
            // and are cut to 12 letters.
            if (actualLength <= 7) {
                nickName = user.nickName;
            } else {
                nickName = truncateToGbkBytes(user.nickName, 12) + "…";
            }
        } catch (Exception e) {

        }


        // Created on the calling thread, then rendered to a bitmap on the worker thread.
        ImageTextLayoutForMap iv = new ImageTextLayoutForMap(getActivity());
        iv.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.location_white));
        if (isSelected) {
            iv.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.location_red));
        }
        final String finalNikeName = nickName;
        // The avatar download is blocking, so icon building runs on the network executor.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (!StringUtils.isEmpty(user.headPic)) {
                    // If the fragment is detached, the user gets no marker at all.
                    Activity activity = getActivity();
                    if (activity == null) {
                        JMLog.i("not a chance to load");
                        return;
                    }
                    // Appends a fixed query suffix to the avatar URL.
                    bitmap = ImageLoaderUtils.syncDownload(activity, user.headPic + "?x-oss-process=image/resize,m_fixed,h_60,w_60");
                }
                if (bitmap != null) {
                    iv.setImageRes(bitmap);
                } else {
                    iv.setImageRes(R.drawable.default_user_icon);
                }

                // Renders the layout, with its avatar, into the marker icon.
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(iv);

                SDKInitializer.getCoordType();
                // Automatic zoom needs both coordinates non-zero; the marker is still added either
                // way.
                if (user.lat == 0 || user.lon == 0){

                } else {
                    //有经纬度才进行缩放逻辑
                    if (mChanggeTag) {
                        int zoom = mapUtils.getZoom(user.accountID, conversionCoordinates(user.lat, user.lon).latitude, conversionCoordinates(user.lat, user.lon).longitude);
                        if (isZoomMove) {
                            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoom).build());
                            mBaiduMap.setMapStatus(mapStatusUpdate);
                            currentZoom = zoom;
                        }
                    }
                }

                OverlayOptions markerOption = new MarkerOptions()
                        .position(conversionCoordinates(user.lat, user.lon))
                        .icon(bitmapDescriptor)
                        .title(finalNikeName)
                        .zIndex(9).draggable(true);

                AppExecutors.getInstance().mainThread().post(new Runnable() {
                    @Override
                    public void run() {
                        // If another add for the same account finished first, that marker wins and
                        // this one, including its move, is dropped.
                        if (markerMap.containsKey(user.accountID)) {
                            return;
                        } else {
                            Marker marker = (Marker) mBaiduMap.addOverlay(markerOption);
                            Bundle bundle = new Bundle();
                            bundle.putString(ACCOUNT_ID, user.accountID);
                            // An empty type marks a regular marker.
                            bundle.putString(ACCOUNT_ID_TYPE, "");
                            bundle.putParcelable(USER_INFO, user);
                            marker.setExtraInfo(bundle);
                            markerMap.put(user.accountID, marker);
                        }

                        if (moveTo) {
                            moveTo(user.accountID);
                        }
                    }
                });
            }
        });
    }
    /**
     * Drops the last character and retries until the GBK encoding fits. For example, eight CJK
     * characters take 16 bytes, and the recursion stops at six characters (12 bytes). Throws if
     * the GBK charset is missing.
     */
    public static String truncateToGbkBytes(String input, int maxBytes) throws Exception {
        byte[] bytes = input.getBytes("GBK");
        if (bytes.length <= maxBytes) {
            return input;
        }

        return truncateToGbkBytes(input.substring(0, input.length() - 1), maxBytes);
    }
    /**
     * Converts a GPS (WGS-84) coordinate to Baidu's coordinate system with a new converter on each
     * call.
     */
    private LatLng conversionCoordinates(double lat, double lon) {
        //经纬度转换
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(lat, lon));
        return converter.convert();
    }

    @Override
    public void remove(String accountID) {
        if (markerMap.containsKey(accountID)) {


            int zoom = mapUtils.getZoomForRemove(accountID);
            if (mChanggeTag) {
                if (isZoomMove) {
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoom).build());
                    mBaiduMap.setMapStatus(mapStatusUpdate);
                    currentZoom = zoom;
                }
            }

            Marker marker = markerMap.get(accountID);
            markerMap.remove(accountID);
            marker.remove();
        }
    }

    @Override
    public void update(OnlineUser user) {
        if (user == null) {
            return;
        }
        if (markerMap.containsKey(user.accountID)) {

            if (user.lat == 0 || user.lon == 0){

            } else {
                if (mChanggeTag) {
                    int zoom = mapUtils.getZoom(user.accountID, conversionCoordinates(user.lat, user.lon).latitude, conversionCoordinates(user.lat, user.lon).longitude);
                    if (isZoomMove) {
                        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoom).build());
                        mBaiduMap.setMapStatus(mapStatusUpdate);
                        currentZoom = zoom;
                    }
                }
            }

            Marker marker = markerMap.get(user.accountID);
            marker.setPosition(conversionCoordinates(user.lat, user.lon));
        }
    }

    @Override
    public void replace(Map<String, OnlineUser> users,  Map<String, BaseInfo<SosInfo>> sosInfos) {
        if (mChanggeTag) {
            if (isZoomMove) {
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16).build());
                mBaiduMap.setMapStatus(mapStatusUpdate);
                currentZoom = 16;
            }
        }
        if (mapUtils != null) {
            mapUtils = null;
        }
        mapUtils = new MapUtils();
        mBaiduMap.clear();
        markerMap.clear();
        if (users == null || users.isEmpty()) {
            return;
        }

        for (OnlineUser user : users.values()) {
            // SOS entries whose account is missing from users are not drawn.
            if (sosInfos.containsKey(user.accountID)){
                newSos(sosInfos.get(user.accountID));
            } else {
                add(user, false, false);
            }
        }
    }

    @Override
    public void replaceSos(List<BaseInfo<SosInfo>> sosUserList) {

    }

    @Override
    public void newSos(final BaseInfo<SosInfo> sosUser) {
        // Ignores null messages and messages whose sender equals their recipient.
        if (sosUser == null || sosUser.fromUser.equals(sosUser.toUser)){
            JMLog.i("ignore msg");
            return;
        }
        // If an SOS marker already exists, it is left alone, with no second alert and no camera
        // move. A regular marker is replaced.
        if (markerMap.containsKey(sosUser.msgObj.accountID)) {
            Bundle bundle = markerMap.get(sosUser.msgObj.accountID).getExtraInfo();
            if (bundle == null || ACCOUNT_ID_TYPE.equals(bundle.getString(ACCOUNT_ID_TYPE))) {
                return;
            }
            remove(sosUser.msgObj.accountID);
        }

        final SosLayoutForMap iv = new SosLayoutForMap(getActivity());
        TracingGpsInfo info = TracingRoute.requestPicLocation();
        // The distance label is measured from the unconverted tracking position to the SOS
        // position.
        iv.setText(sosUser.msgObj.nickName, GpsUtils.calcDistanceForHuman(info.getLat(), info.getLon(), sosUser.msgObj.lat, sosUser.msgObj.lng));
        final String finalNikeName = sosUser.msgObj.nickName;

        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (!StringUtils.isEmpty(sosUser.msgObj.headPic)) {
                    Activity activity = getActivity();
                    if (activity == null) {
                        JMLog.i("not a chance to load");
                        return;
                    }
                    bitmap = ImageLoaderUtils.syncDownload(activity, sosUser.msgObj.headPic + "?x-oss-process=image/resize,m_fixed,h_60,w_60");
                }
                if (bitmap != null) {
                    iv.setImageRes(bitmap);
                } else {
                    iv.setImageRes(R.drawable.default_user_icon);
                }

                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(iv);
                SDKInitializer.getCoordType();
                OverlayOptions markerOption = new MarkerOptions()
                        .position(conversionCoordinates(sosUser.msgObj.lat, sosUser.msgObj.lng))
                        .icon(bitmapDescriptor)
                        .title(finalNikeName)
                        .zIndex(9).draggable(true);
                AppExecutors.getInstance().mainThread().post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, since a marker may have been added
                        // while the icon was built.
                        if (markerMap.containsKey(sosUser.msgObj.accountID)) {
                            Bundle bundle = markerMap.get(sosUser.msgObj.accountID).getExtraInfo();
                            if (bundle == null || ACCOUNT_ID_TYPE.equals(bundle.getString(ACCOUNT_ID_TYPE))) {
                                return;
                            }
                            remove(sosUser.msgObj.accountID);
                        }

                        Marker marker = (Marker) mBaiduMap.addOverlay(markerOption);
                        Bundle bundle = new Bundle();
                        bundle.putString(ACCOUNT_ID, sosUser.msgObj.accountID);
                        // No USER_INFO is stored, so clicks on SOS markers only call showSosInfo
                        // and never rebuild the marker.
                        bundle.putString(ACCOUNT_ID_TYPE, ACCOUNT_ID_TYPE);
                        marker.setExtraInfo(bundle);
                        markerMap.put(sosUser.msgObj.accountID, marker);
                        // moveTo stops self-tracking, so the camera stays on the SOS until it is
                        // restored.
                        moveTo(sosUser.msgObj.accountID);
                        // holdTime, in seconds, is turned into absolute epoch seconds on the
                        // message itself. For example, with holdTime 30 at now = 5,000,400 ms, it
                        // becomes 5030 s. The deadline is then 5,030,000 ms and the delay is
                        // 29,600 ms, because the division truncates.
                        if (sosUser.msgObj.holdTime >= 0){
                            handler.removeCallbacks(restoreRunnable);
                            sosUser.msgObj.holdTime = System.currentTimeMillis()/1000 + sosUser.msgObj.holdTime;
                            restoreDectectTime = sosUser.msgObj.holdTime * 1000;
                            handler.postDelayed(restoreRunnable, restoreDectectTime - System.currentTimeMillis());
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    restoreMove();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public void removeSos(List<BaseInfo<SosInfo>> sosList, List<OnlineUser> onlineUserList) {
        if (!sosList.isEmpty()){
            for (BaseInfo<SosInfo> sosInfo: sosList){
                if (markerMap.containsKey(sosInfo.msgObj.accountID)) {
                    int zoom = mapUtils.getZoomForRemove(sosInfo.msgObj.accountID);
                    if (mChanggeTag) {
                        if (isZoomMove) {
                            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoom).build());
                            mBaiduMap.setMapStatus(mapStatusUpdate);
                            currentZoom = zoom;
                        }
                    }

                    Marker marker = markerMap.remove(sosInfo.msgObj.accountID);
                    if (marker != null) {
                        marker.remove();
                    }
                }
            }
        }
        if (!onlineUserList.isEmpty()){
            for (OnlineUser user : onlineUserList) {
                add(user, false, false);
            }
        }
    }
    /**
     * 动画移动
     *
     * @param accountID
     */
    public void moveTo(String accountID) {
        if (StringUtils.isEmpty(accountID)) {
            return;
        }
        if (!markerMap.containsKey(accountID)) {
            return;
        }
        Marker marker = markerMap.get(accountID);
        if (marker == null) {
            return;
        }
        LatLng desLatLng = marker.getPosition();
        if (desLatLng == null) {
            return;
        }

        if (mBaiduMap == null) {
            return;
        }
        // Stops self-tracking so its 1 s recentering does not pull the camera back off this
        // marker.
        handler.removeCallbacks(detectSelfRunnable);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(desLatLng).build()));
        MapStatus mMapStatus = mBaiduMap.getMapStatus();
        if (mMapStatus == null) {
            return;
        }
        double zoom = mMapStatus.zoom;
        // Forces zoom 16 when the rounded zoom differs. The roundZoom call can also turn off
        // isZoomMove.
        if (roundZoom(zoom) != 16) {
            MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16).build());
            mBaiduMap.setMapStatus(zoomUpdate);
        }

    }

    /**
     * Fixes arrive in BD09ll (set in initLocation), so they are used without conversion.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            addrStr = bdLocation.getAddrStr();
            latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            //自己的位置
            MyLocationData locData = new MyLocationData.Builder()
                    .direction(100)
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .build();
            mBaiduMap.setMyLocationData(locData);
            // Only GPS, network and offline fixes are saved, so error results never overwrite the
            // stored location.
            if (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation || bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                StateData.setLocation(bdLocation.getLatitude(),bdLocation.getLongitude());
            }
            // When the flag allows it, it recenters the camera if auto-centering is on and shows a
            // toast for server, network and device-mode errors.
            if (isFirstLoc) {
                isFirstLoc = true;
                AppExecutors.getInstance().mainThread().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!StateData.isSpeed()) {

                        }
                    }
                });

                //获取自己的位置后，设置好了自己的位置后，设置地图中心点
                if (mChanggeTag) {
                    LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(latLng);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }

                if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
                    JMLog.d("onReceiveLocation: ");
                } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation || bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                } else if (bdLocation.getLocType() == BDLocation.TypeServerError) {
                    Toast.makeText(getActivity(), "服务器错误，请检查", Toast.LENGTH_SHORT).show();
                } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
                    Toast.makeText(getActivity(), "网络错误，请检查", Toast.LENGTH_SHORT).show();
                } else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                    Toast.makeText(getActivity(), "手机模式错误，请检查是否飞行", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Acts only while the fragment is visible and resumed. Removing the callback before posting
     * keeps a single tracking loop running instead of two.
     */
    public void restoreMove() {
        if (!isVisible() || !isResumed()) {
            return;
        }
        handler.removeCallbacks(detectSelfRunnable);
        handler.postDelayed(detectSelfRunnable, 1000);
    }
    /**
     * Receives the account id of a clicked marker. The method called depends on whether the marker
     * is an SOS marker.
     */
    public interface UserInfoListener {
        void showUserInfo(String accountID);

        void showSosInfo(String accountID);
    }

    public void showShortCut(float scale) {

    }

    public void hideShortCut(float scale) {
    }

    /**
     * Toggles the traffic layer and returns the new state negated: true when the layer was just
     * turned off.
     */
    public boolean roadCondition() {
        if (isRoadCondition) {
            mBaiduMap.setTrafficEnabled(false);
            isRoadCondition = false;
        } else {
            mBaiduMap.setTrafficEnabled(true);
            isRoadCondition = true;
        }
        return !isRoadCondition;
    }

    /**
     * Zooms one level from the current zoom, with no bound checked here, and returns the requested
     * level. It ignores the auto-move flags.
     */
    public float increaseScale() {
        BaiduMap baiduMap = mMapView.getMap();
        float level = baiduMap.getMapStatus().zoom + 1;
        MapStatus status = new MapStatus.Builder().zoom(level).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(status);
        baiduMap.setMapStatus(mapStatusUpdate);
        return level;
    }

    public float reduceScale() {
        BaiduMap baiduMap = mMapView.getMap();
        float level = baiduMap.getMapStatus().zoom - 1;
        MapStatus status = new MapStatus.Builder().zoom(level).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(status);
        baiduMap.setMapStatus(mapStatusUpdate);
        return level;
    }

    /**
     * Turns auto-centering back on, cancels a pending SOS restore and restarts self-tracking 1 s
     * later.
     */
    public void locSelf() {
        mChanggeTag = true;
        handler.removeCallbacks(detectSelfRunnable);
        handler.removeCallbacks(restoreRunnable);
        handler.postDelayed(detectSelfRunnable, 1000);
    }

    /**
     * Holds whatever the last Baidu fix reported, and is empty before any fix.
     */
    public String getAddrStr() {
        return addrStr;
    }
}
