/*
 * A single shared loading dialog that shows a message beside an animated JMACircularRing.
 * initLoadingDialogAndShow builds and shows a new dialog, and close stops the animation and
 * removes it. Both work on the one dialog the instance holds.
 */
package org.cyridor.oauth.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cyridor.oauth.R;

public class JMALoading {

    /**
     * The one process-wide instance; it is created on first use by getInstance.
     */
    private static JMALoading INSTANCE;

    /**
     * Synchronized so that two threads calling it for the first time cannot create two instances.
     */
    public static synchronized JMALoading getInstance(){
        if (INSTANCE == null) {
            INSTANCE = new JMALoading();
        }
        return INSTANCE;
    }

    private JMACircularRing mLoadingView;
    private Dialog mLoadingDialog;

    /**
     * Closes any dialog still open, so at most one loading dialog exists at a time. The dialog
     * cannot be cancelled with the back key, so close is the only way this code removes it.
     */
    public void initLoadingDialogAndShow(final Context mContext,String message){
        close();
        View view = LayoutInflater.from(mContext).inflate(R.layout.jma_loading_view, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
        mLoadingView = (JMACircularRing) view.findViewById(R.id.lv_circularring);

        TextView loadingTextView = (TextView) view.findViewById(R.id.loading_text);
        loadingTextView.setText(message);

        mLoadingDialog = new Dialog(mContext, R.style.JmAuthLoading);//创建自定义样式dialog

        mLoadingDialog.setCancelable(false);//不能手机返回取消
        mLoadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));//设置布局

        mLoadingDialog.show();
        mLoadingView.startAnim();
    }

    /**
     * Stops the ring animation before dismissing, then clears the dialog so that a second close
     * does nothing and the next show starts fresh.
     */
    public void close(){
        if(mLoadingDialog != null){
            if(mLoadingView != null)mLoadingView.stopAnim();
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
}
