/*
 * Builds and shows a bottom-anchored popup with two share entries in a two-column grid, reusing
 * the map popup layout and the AdapterShare cells. One shared instance holds the latest popup and
 * its list view, and each show call replaces both. hidePopupWindow dismisses only the most
 * recently created popup, so a popup opened earlier and then replaced is no longer reachable
 * through it.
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

public class ShareInfoPop {
    private PopupWindow mPopWindow;
    private static ShareInfoPop INSTANCE;
    RecyclerView rv_mapList;

    public static synchronized ShareInfoPop getInstance() {
        if (INSTANCE == null)
            INSTANCE = new ShareInfoPop();

        return INSTANCE;
    }

    /**
     * context must be an Activity because it is cast to reach the window's decor view, the anchor
     * for Gravity.BOTTOM at offset 0,0.
     */
    public void showPopupWindow(Context context) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.service_popwindow_map, null);

        // MATCH_PARENT width with WRAP_CONTENT height keeps the popup full width and only as tall
        // as its grid.
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);

        mPopWindow.setAnimationStyle(R.style.contextMenuAnimButtom);

        rv_mapList = contentView.findViewById(R.id.navigation_rec);
        StaggeredGridLayoutManager mLayoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rv_mapList.setLayoutManager(mLayoutManager);

        List<NavigationBean> navigationList = new ArrayList<>();

        NavigationBean wechatFriendBean = new NavigationBean();
        wechatFriendBean.setImage(R.drawable.radio_wx);
        wechatFriendBean.setText("微信好友");
        navigationList.add(wechatFriendBean);

        NavigationBean momentsBean = new NavigationBean();
        momentsBean.setImage(R.drawable.radio_pyq);
        momentsBean.setText("微信朋友圈");
        navigationList.add(momentsBean);


        AdapterShare shareAdapter = new AdapterShare(navigationList, context);
        rv_mapList.setAdapter(shareAdapter);

        View rootView = ((Activity) context).getWindow().getDecorView();
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM,0, 0);
    }

    public void hidePopupWindow(final Context context) {
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
    }

}
