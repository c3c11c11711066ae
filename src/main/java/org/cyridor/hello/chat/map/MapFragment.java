/*
 * Fragment that builds a map view in code and adds it full size into the map_chat FrameLayout of
 * fragment_map. The map starts at a fixed point at zoom 16 with its zoom controls hidden. Custom
 * styling is switched on only after the map reports that it has loaded. The MapView gets the
 * fragment's resume, pause and destroy calls, and the field is cleared once the view is destroyed.
 */
package org.cyridor.hello.chat.map;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.cyridor.hello.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MapFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MapFragment extends Fragment {

    private MapView mMapView;
    private BaiduMap mBaiduMap;


    public MapFragment() {
        // Required empty public constructor
    }


    /**
     * The arguments Bundle is empty. Nothing in this fragment reads it.
     */
    public static MapFragment newInstance() {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.map_chat);
        BaiduMapOptions mBaiduMapOptions = new BaiduMapOptions();
        // The MapView is created with default BaiduMapOptions and added in code instead of being
        // declared in the layout.
        mMapView = new MapView(getActivity(), mBaiduMapOptions);
        frameLayout.addView(mMapView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mBaiduMap = mMapView.getMap();
        // Fixed starting centre. The zoom of 16 matches the closest level that
        // MapUtils.getRealZoom returns.
        LatLng latLng = new LatLng(31.166586, 121.318037);
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(latLng)
                .zoom(16)
                .build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
        //设置baiudumap显示界面加载成功后的回调接口
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // A static call, so it enables the style path set by
                // MapCustomFile.setMapCustomFile for MapView and not just this instance.
                MapView.setMapCustomEnable(true);
            }
        });
        mMapView.showZoomControls(false); //缩放控件
        return view;
    }

    @Override
    public void onResume() {
        // MapView has to follow the fragment lifecycle. onDestroyView releases its resources.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mMapView != null) {
            // Setting the field to null afterwards makes the check in onDestroy skip a second
            // destroy of the same view.
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }
}
