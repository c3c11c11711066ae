package org.cyridor.hello.chat.czb;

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
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.cyridor.commonlibrary.aty.BaseCompatActivity;
import org.cyridor.hello.R;

/**
 * Shows the gas station page whose address the web page passes as "key_p". Links for map apps and
 * payment apps are handed to the installed app, so the page can start navigation or pay.
 */
public class WebPageNavigationActivity extends BaseCompatActivity {
    public static final String KEY_URL = "key_p";
    protected X5WebView x5webView;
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
                JMLog.d("url=" + url);
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                }
                // 导航、支付等交给对应的应用
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(WebPageNavigationActivity.this, "未安装相应的客户端", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        loadPage();
    }

    /** Loads the page whose address came as KEY_URL; without one the screen closes. */
    protected void loadPage() {
        String url = getIntent().getStringExtra(KEY_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        x5webView.loadUrl(url);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (x5webView != null)
            x5webView.destroy();
    }
}
