/*
 * A Tencent X5 WebView with a transparent background that loads a page with optional extra HTTP
 * headers and reports when loading finishes. The constructors apply base settings through
 * initWebView. init replaces the chrome client with one that, at 100% progress, calls Complete and
 * passes it a JSON string built by prepareData. It also installs a WebViewClient that loads each
 * navigation itself and sends the headers only to URLs on the same origin, then changes settings
 * and loads the URL. preparedData is built once and cached. The file chooser callback is carried
 * over to each new chrome client.
 */
package org.cyridor.hello.view.customview;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;

import com.cyridor.library.StringUtils;
import com.cyridor.library.profile.MtNetUtil;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.view.ZpWebChromeClient;

public class TransparentWebView extends WebView {
    /**
     * Replaced by a new instance in init.
     */
    private ZpWebChromeClient webChromeClient;
    /**
     * Stored so that init can pass it to the chrome client it creates.
     */
    private ZpWebChromeClient.OpenFileChooserCallBack openFileChooserCallBack;

    private void initWebView() {
        webChromeClient = new ZpWebChromeClient();
        setWebChromeClient(webChromeClient);
        WebSettings ws = getSettings();
        ws.setSupportZoom(false);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setAppCachePath(getContext().getFilesDir().getAbsolutePath() + "cache/");
        ws.setAppCacheEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setAllowFileAccess(true);
        // 8 × 1024 × 1024 = 8,388,608 bytes.
        ws.setAppCacheMaxSize(8 * 1024 * 1024);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setMediaPlaybackRequiresUserGesture(false);
    }

    /**
     * Works whether it is called before or after init. Before init, the stored value is copied to
     * the new client; after init, it goes straight onto the current client.
     */
    public void setOpenFileChooserCallBack(ZpWebChromeClient.OpenFileChooserCallBack mOpenFileChooserCallBack) {
        openFileChooserCallBack = mOpenFileChooserCallBack;
        webChromeClient.setOpenFileChooserCallBack(mOpenFileChooserCallBack);
    }


    public TransparentWebView(Context context) {
        super(context);
        initWebView();
    }

    public TransparentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public TransparentWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    /**
     * Callback for init. onComplete runs on every report of 100% progress, and refresh receives
     * the JSON from prepareData on the main thread.
     */
    public interface Complete {
        void onComplete();

        void refresh(String data);
    }

    /**
     * data is sent as extra HTTP headers on the first load and on later same-origin navigations,
     * and it may be null.
     */
    public void init(String url, final HashMap<String, String> data, final Complete mComplete) {
        final String originUrl = url;

        // This replaces the ZpWebChromeClient set in initWebView with another ZpWebChromeClient,
        // and the file chooser callback is carried over to it.
        webChromeClient = new ZpWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    // With no callback, the method returns before loadedOnce is set, so loadedOnce stays
                    // false.
                    if (mComplete == null) return;
                    mComplete.onComplete();
                    loadedOnce = true;
                    // The first time, the JSON is built on the network executor and refresh is
                    // posted back to the main thread. Later completions reuse the cached string
                    // right away.
                    if (StringUtils.isEmpty(preparedData)) {
                        AppExecutors.getInstance().networkIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                prepareData();
                                AppExecutors.getInstance().mainThread().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mComplete.refresh(preparedData);
                                    }
                                });
                            }
                        });
                    } else {
                        mComplete.refresh(preparedData);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        };
        if (openFileChooserCallBack != null) {
            webChromeClient.setOpenFileChooserCallBack(openFileChooserCallBack);
        }
        setWebChromeClient(webChromeClient);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Headers go only to URLs whose scheme, host and port match the first URL; other
                // URLs load without them. Returning true marks the navigation as handled here.
                if (data == null || !isSameOrigin(originUrl, url)) {
                    view.loadUrl(url);
                } else {
                    view.loadUrl(url, data);
                }
                return true;
            }
        });
        // A fully transparent background lets whatever is behind the view show through.
        setBackgroundColor(0x00000000);
        WebSettings ws = getSettings();
        // Used only for pages that do not declare their own encoding.
        ws.setDefaultTextEncodingName("GB2312");
        ws.setUseWideViewPort(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(false);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setLoadWithOverviewMode(true);
        ws.setJavaScriptEnabled(true);
        ws.setBlockNetworkImage(false);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setMediaPlaybackRequiresUserGesture(false);
        ws.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Stops pages loaded from file URLs from reading other files or other origins.
            ws.setAllowFileAccessFromFileURLs(false);
            ws.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 2: compatibility mode, passive mixed content only
            ws.setMixedContentMode(2);
        }
        // Any settings from initWebView that are not set again above stay in effect.
        loadUrl(url, data);

    }

    private static boolean isSameOrigin(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        Uri a = Uri.parse(first);
        Uri b = Uri.parse(second);
        return a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getPort() == b.getPort();
    }

    /**
     * Null until prepareData runs, and then cached for every later completion.
     */
    private String preparedData;

    /**
     * Read through isLoadedOnce and never set back to false.
     */
    private boolean loadedOnce = false;

    /**
     * Puts the account ID and token from MtNetUtil into a map together with fixed screenInfo
     * strings and serializes the map to JSON. The chrome client calls it on the network executor,
     * but it is public and can be called directly.
     */
    public void prepareData() {
        Map<String, Object> result = new HashMap<>();
        result.put("accountID", MtNetUtil.getInstance().getAccountID());
        result.put("tokenCode", MtNetUtil.getInstance().getTokenCode());
        Map<String, Object> screenInfo = new HashMap<>();
        screenInfo.put("bgc", "55AB1200");
        screenInfo.put("ppi", "300");
        screenInfo.put("width", "200");
        screenInfo.put("height", "400");
        result.put("screenInfo", screenInfo);

        preparedData = GsonUtils.gsonString(result);
    }

    public boolean isLoadedOnce() {
        return loadedOnce;
    }
}
