package org.cyridor.hello.view;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Hands a page's file chooser requests (&lt;input type="file"&gt;) to the screen through
 * OpenFileChooserCallBack. Without a callback the page's request is refused.
 */
public class ZpWebChromeClient extends WebChromeClient {

    public interface OpenFileChooserCallBack {
        /** The old single-file request. */
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        /** The request of newer web views; the screen must answer through filePathCallback. */
        void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams);
    }

    private OpenFileChooserCallBack mOpenFileChooserCallBack;

    public void setOpenFileChooserCallBack(OpenFileChooserCallBack openFileChooserCallBack) {
        this.mOpenFileChooserCallBack = openFileChooserCallBack;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (mOpenFileChooserCallBack != null) {
            mOpenFileChooserCallBack.openFileChooserCallBack(uploadMsg, acceptType);
        } else {
            uploadMsg.onReceiveValue(null);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (mOpenFileChooserCallBack != null) {
            mOpenFileChooserCallBack.showFileChooserCallBack(filePathCallback, fileChooserParams);
            return true;
        }
        return false;
    }
}
