/*
 * Builds and shows a bottom-anchored popup listing three map choices in a three-column grid,
 * handing the given coordinates to NavigationListAdapter, which opens the chosen app when an entry
 * is tapped. One shared instance holds the current popup and its list view, and each show call
 * replaces them. A detach listener clears both fields once that popup's view leaves the window,
 * and hidePopupWindow dismisses whichever popup is current.
 */
package com.cyridor.library.share;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.cyridor.hello.R;

public class NavigationInfoPop {
    private PopupWindow mPopWindow;
    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls still get a
     * single instance.
     */
    private static NavigationInfoPop INSTANCE;
    RecyclerView rv_mapList;

    public static synchronized NavigationInfoPop getInstance() {
        if (INSTANCE == null)
            INSTANCE = new NavigationInfoPop();

        return INSTANCE;
    }

    /**
     * context must be an Activity because its decor view anchors the popup; lon and lat must hold
     * decimal text, since they are parsed only when an entry is tapped.
     */
    public void showPopupWindow(Context context, String lon, String lat) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.service_popwindow_map, null);
        contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The identity check keeps a detach from an older popup from clearing fields that
                // a newer show call has already set.
                if (mPopWindow != null && mPopWindow.getContentView() == v) {
                    mPopWindow = null;
                    rv_mapList = null;
                }
            }
        });
        // The final true makes the popup focusable, so it receives key input such as Back while it
        // is shown.
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        mPopWindow.setAnimationStyle(R.style.contextMenuAnimButtom);

        rv_mapList = contentView.findViewById(R.id.navigation_rec);
        StaggeredGridLayoutManager mLayoutManager =
                new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        rv_mapList.setLayoutManager(mLayoutManager);

        List<NavigationBean> navigationList = new ArrayList<>();

        NavigationBean amapBean =
                new NavigationBean();
        amapBean.setImage(R.drawable.service_navigation_a);
        amapBean.setText("高德地图");
        navigationList.add(amapBean);

        NavigationBean baiduBean =
                new NavigationBean();
        baiduBean.setImage(R.drawable.service_navigation_b);
        baiduBean.setText("百度地图");
        navigationList.add(baiduBean);

        NavigationBean tencentBean =
                new NavigationBean();
        tencentBean.setImage(R.drawable.service_navigation_t);
        tencentBean.setText("腾讯地图");
        navigationList.add(tencentBean);


        // Coordinates go in as lon then lat; the adapter later passes them to NavigationUtil in
        // lat, lon order.
        NavigationListAdapter navigationAdapter = new NavigationListAdapter(navigationList, context, lon, lat);
        rv_mapList.setAdapter(navigationAdapter);

        View rootView = ((Activity) context).getWindow().getDecorView();
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM,0, 0);
    }

    public void hidePopupWindow(final Context context) {
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
    }
}
