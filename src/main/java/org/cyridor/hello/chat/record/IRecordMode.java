/*
 * Contract for a bottom speak panel mode: show and dismiss add and remove the panel on a root
 * layout, onResume and onPause follow the host lifecycle, and the two recording-view methods run a
 * countdown overlay.
 */
package org.cyridor.hello.chat.record;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

public interface IRecordMode {

    int getMenuHeight();

    void onResume();
    void onPause();

    void changeChatMenu();
    void bluetoothTurn(boolean isConnect);

    void changeLiveMenu();
    /**
     * 显示
     */
    void show(Activity activity, RelativeLayout mRoot);

    /**
     * 隐藏
     */
    void dismiss(Activity activity, RelativeLayout mRoot);

    View getView();

    int getHeight(Activity mActivity);

    /**
     * maxRecordTime is in milliseconds; the implementations shown display it as whole seconds.
     */
    void showRecordingView(Activity mActivity, RelativeLayout mRootLayout, Handler handler, int maxRecordTime);
    void dismissRecordingView(Activity mActivity, RelativeLayout mRootLayout);

    void headsetConnect(boolean isConnect);

}
