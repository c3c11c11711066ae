package org.cyridor.hello.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.cyridor.hello.R;

/**
 * The app's one "please wait" dialog: a spinner with a message that back cannot cancel. Only the
 * dialog shown last is held, so close() dismisses that one.
 */
public class LoadingDialog {

    private static LoadingDialog INSTANCE;

    private Dialog mLoadingDialog;

    public static synchronized LoadingDialog getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LoadingDialog();
        }
        return INSTANCE;
    }

    private LoadingDialog() {
    }

    public void initLoadingDialogAndShow(Context context, String message) {
        // A dialog still showing is closed first, so it is not left on screen without a holder.
        close();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        TextView loadingText = view.findViewById(R.id.tv_loading_text);
        loadingText.setText(message);
        loadingText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);

        mLoadingDialog = new Dialog(context, R.style.LoadingDialogStyle);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setContentView(view);
        mLoadingDialog.show();
    }

    public void close() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
        }
    }
}
