package org.cyridor.hello.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyridor.library.log.JMLog;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.cyridor.commonlibrary.aty.BaseCompatActivity;
import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.czb.X5WebView;

public class WebShopActivity extends BaseCompatActivity {
    public static final String KEY_SHOP_PHONENUMBER = "key_ph";
    private String phonenumber = null;
    private String loadUrl;
    private X5WebView x5webView;
    private ProgressBar progressBar;
    private ImageView ivClose;
    private Handler mHandler;
    private String key;
    private String value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        final Intent intent = getIntent();
        if (intent == null || !intent.hasExtra(KEY_SHOP_PHONENUMBER)) {
            finish();
            return;
        }
        phonenumber = intent.getStringExtra(KEY_SHOP_PHONENUMBER);
        x5webView = (X5WebView) findViewById(R.id.x5Webview);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        findViewById(R.id.cbz_web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        ivClose = (ImageView) findViewById(R.id.cbz_web_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @JavascriptInterface
    public void setCurrKV(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @JavascriptInterface
    public void closeWeb() {
        if (ivClose != null) {
            ivClose.callOnClick();
        }
    }


    private void setWebViewListener() {
        if (TextUtils.isEmpty(loadUrl))
            return;
        x5webView.loadUrl(loadUrl);
        x5webView.addJavascriptInterface(this, "android");
        x5webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                JMLog.d("标题: " + title);

            }
        });
        x5webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                JMLog.d("url=" + url);
                //WeChat / Alipay schemes are handed to the installed app
                if (url.startsWith("weixin://") || url.startsWith("alipays://platformapi")) {
                    x5webView.goBack();
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(WebShopActivity.this, "未安装相应的客户端", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }

                //加载高德地图
                if (url.startsWith("http://m.amap.com")) {
                    view.loadUrl(url);
                    return true;
                }

                if (url.startsWith("androidamap://route")) {
                    return true;
                }
                if (url.startsWith("http://ditu.amap.com") || url.startsWith("https://ditu.amap.com")) {
                    return true;
                }

                // pass the header set by the page, if any
                if (key != null && value != null) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put(key, value);
                    view.loadUrl(url, extraHeaders);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (mHandler == null)
            mHandler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(loadUrl))
            return;
        AppExecutors.getInstance().networkIO().execute(
                () -> {
                    JsonUtils.Result shopLoginToken = NetWrapper.getShopLoginToken(phonenumber);
                    String storeUrl;
                    if ("0".equals(shopLoginToken.code)
                            && !TextUtils.isEmpty(storeUrl = (String) GsonUtils.gsonToMaps(shopLoginToken.msg, Object.class).get("storeUrl"))) {
                        Handler handler = mHandler;
                        if (handler != null) {
                            final String url = storeUrl;
                            handler.post(() -> {
                                loadUrl = url;
                                setWebViewListener();
                            });
                            return;
                        }
                    }
                    AppExecutors.getInstance().mainThread().post((() ->
                            Toast.makeText(WebShopActivity.this, "身份信息初始化错误，请稍后再试", Toast.LENGTH_LONG).show()));
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (x5webView != null)
            x5webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void goBack() {
        if (x5webView != null && x5webView.canGoBack())
            x5webView.goBack();
        else finish();
    }


}
