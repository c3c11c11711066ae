package org.cyridor.hello.chat.xwan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyridor.library.log.JMLog;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.cyridor.commonlibrary.aty.BaseCompatActivity;
import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.czb.X5WebView;

/**
 * Shows the ad task list page. Its address is the system parameter AD_LIST_URL_KEY; links that
 * are not http(s), such as app downloads or app schemes, go to the installed apps.
 */
public class AdListActivity extends BaseCompatActivity {
    private static final String AD_LIST_URL_KEY = "SYS_XWAN_AD_LIST_URL";
    private X5WebView x5webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        x5webView = (X5WebView) findViewById(R.id.x5Webview);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        findViewById(R.id.cbz_web_back).setOnClickListener(v -> goBack());
        findViewById(R.id.cbz_web_close).setOnClickListener(v -> finish());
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
        });
        x5webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(AdListActivity.this, "未安装相应的客户端", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        loadAdList();
    }

    private void loadAdList() {
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.getParameterValue(AD_LIST_URL_KEY);
            JMLog.d("ad list url: " + result.code + " " + result.msg);
            String url = "0".equals(result.code) ? (String) GsonUtils.gsonToMaps(result.msg).get("value") : null;
            AppExecutors.getInstance().mainThread().post(() -> {
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(AdListActivity.this, "加载失败，请稍后再试", Toast.LENGTH_LONG).show();
                    return;
                }
                x5webView.loadUrl(url);
            });
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        if (x5webView != null && x5webView.canGoBack()) {
            x5webView.goBack();
        } else {
            finish();
        }
    }
}
