/*
 * Requests device location through the Baidu location SDK and records it in StateData.
 * getFirstLocation shuts down any earlier client, then creates a new client on the application
 * context, registers myListener, applies the options from initLocation and starts it. Each
 * callback sets the latLng field. On a GPS, network or offline result, the callback stops and
 * releases the client before calling StateData.setLocation. Server, network and criteria errors
 * are logged and the client is left running. Any other location type is ignored without a log.
 */
package org.cyridor.hello.chat.map;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import org.cyridor.hello.MtApplication;
import org.cyridor.hello.util.StateData;

/**
 * Starts a location client, stores the first valid position in StateData and then stops it.
 */
public class LocationUtils {
    private LocationClient mLocationClient;
    /**
     * Overwritten on every callback, including error results, because it is set before the
     * location type is checked.
     */
    private LatLng latLng;
    /**
     * The same instance is registered in getFirstLocation and unregistered in stopLocationClient,
     * so it must not be replaced while a client exists.
     */
    public BDLocationListener myListener = new MyLocationListener();

    public void getFirstLocation() {
        // Stopping first keeps a repeated call from leaving an earlier client running with the
        // listener still attached.
        stopLocationClient();
        mLocationClient = new LocationClient(MtApplication.getInstance());
        mLocationClient.registerLocationListener(myListener);
        initLocation();
        mLocationClient.start();
    }

    private void stopLocationClient() {
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("BD09ll");
        option.setScanSpan(0);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(false);
        option.setOpenGps(true);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        // Options must be set before start, which is why getFirstLocation calls initLocation
        // between register and start.
        mLocationClient.setLocOption(option);
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // This field is separate from the local latLng declared further down, which only feeds
            // the MapStatus builder.
            latLng = new LatLng(location.getLatitude(),location.getLongitude());
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());//定位坐标
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng);
            // StateData is updated only for successful location types. The other branches only log
            // the error types.
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation) {
                // The listener is unregistered and the client stopped before StateData is written,
                // so later results from this client do not reach this callback.
                stopLocationClient();
                StateData.setLocation(location.getLatitude(), location.getLongitude());
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                Log.d("ChatActivity", "服务器错误，请检查: ");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                Log.d("ChatActivity", "网络错误，请检查: ");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                Log.d("ChatActivity", "手机模式错误，请检查是否飞行: ");
            }
        }
    }
}
