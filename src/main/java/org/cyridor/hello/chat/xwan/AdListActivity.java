package org.cyridor.hello.chat.xwan;

import android.text.TextUtils;
import android.widget.Toast;

import com.cyridor.library.log.JMLog;
import com.cyridor.library.yun.net.http.request.NetWrapper;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.chat.czb.WebPageNavigationActivity;

/**
 * Shows the ad task list page. Its address is the system parameter AD_LIST_URL_KEY; links that
 * are not http(s), such as app downloads or app schemes, go to the installed apps.
 */
public class AdListActivity extends WebPageNavigationActivity {
    private static final String AD_LIST_URL_KEY = "SYS_XWAN_AD_LIST_URL";

    @Override
    protected void loadPage() {
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.getParameterValue(AD_LIST_URL_KEY);
            JMLog.d("ad list url: " + result.code + " " + result.msg);
            String url = "0".equals(result.code) ? (String) GsonUtils.gsonToMaps(result.msg, Object.class).get("value") : null;
            AppExecutors.getInstance().mainThread().post(() -> {
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(AdListActivity.this, "加载失败，请稍后再试", Toast.LENGTH_LONG).show();
                    return;
                }
                x5webView.loadUrl(url);
            });
        });
    }
}
