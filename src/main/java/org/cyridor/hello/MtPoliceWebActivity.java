/*
 * Shows a fixed web page in a Tencent X5 WebView, with JavaScript, zoom and caching enabled in
 * initViews. initData loads the page and installs the clients. The view client shows a progress
 * dialog when a page starts and cancels it when the page finishes. The chrome client also cancels
 * it once progress reaches 30 and logs titles and JavaScript dialogs. proDialog is shared by
 * createDialog and cancelDialog, so at most one dialog exists, and onDestroy detaches and destroys
 * the WebView.
 */
package org.cyridor.hello;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.cyridor.commonlibrary.aty.MtBaseActivity;

public class MtPoliceWebActivity extends MtBaseActivity {
    private WebView web;
    private ImageView ibt;
    /**
     * Null means no dialog is showing; createDialog and cancelDialog keep this true.
     */
    private ProgressDialog proDialog;
    private static final String URL = "http://police-page.example/index";

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_police_web);
    }

    @Override
    protected void initViews() {
        ibt = (ImageView) findViewById(R.id.btn_police);
        web = (WebView) findViewById(R.id.web_police);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        //缩放
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * Finishes the activity only for the btn_police view; other views are ignored.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_police) {
                finish();
        }
    }

    @Override
    protected void initData() {
        web.loadUrl(URL);
        web.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                web.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Toast.makeText(MtPoliceWebActivity.this, "加载页面失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A dialog is shown only if none exists, so repeated page starts do not stack
                // dialogs.
                createDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                cancelDialog();
            }
        });
        web.setWebChromeClient(new RevoWebViewChromeClient());
    }

    private class RevoWebViewChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.e("yy", "progress:" + newProgress + "%");
            // The dialog is dismissed once progress reaches 30, before onPageFinished. The later
            // cancelDialog call then does nothing because proDialog is already null.
            if (newProgress >= 30) {
                cancelDialog();
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.i("yy", "web title: " + title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.i("yy", "Js Alert: " + message);
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            Log.i("yy", "JavaScript input prompt: " + message + "," + result);
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Log.e("yy", " JavaScript confirm box: " + message + "," + result);
            return super.onJsConfirm(view, url, message, result);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy, and the field is nulled so later
        // calls skip it.
        super.onDestroy();
        cancelDialog();
        if (web != null) {
            if (web.getParent() instanceof ViewGroup) {
                ((ViewGroup) web.getParent()).removeView(web);
            }
            web.destroy();
            web = null;
        }
    }

    @Override
    protected void initListeners() {

    }

    private void createDialog(){
        // ProgressDialog.show throws BadTokenException when the window cannot be attached. Leaving
        // proDialog null lets the next page start try again.
        try {
            if (proDialog == null) {
                proDialog = ProgressDialog.show(this, "", getString(R.string.web_wait), true);
            }
        } catch (WindowManager.BadTokenException e) {
            proDialog = null;
        }
    }

    /**
     * Safe to call repeatedly; resetting to null lets createDialog show a new dialog for the next
     * page.
     */
    private void cancelDialog() {
        if (proDialog != null) {
            proDialog.cancel();
            proDialog = null;
        }
    }

    @Override
    protected void initRegister() {

    }
}
