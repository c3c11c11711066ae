package org.cyridor.hello.chat.ad;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtDeviceInfoUtil;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.gps.TracingGpsInfo;
import com.cyridor.library.yun.gps.TracingRoute;
import com.cyridor.library.yun.net.http.request.UrlConstant;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

import org.cyridor.commonlibrary.aty.BaseActivity;
import org.cyridor.commonlibrary.sign.SignUtils;
import org.cyridor.hello.JMLogin;
import org.cyridor.hello.R;
import org.cyridor.hello.view.customview.TransparentWebView;

/**
 * Pop-up web page.
 */

public class TableWebActivity extends BaseActivity {
    public static final String KEY_DN = "dn";
    public static final String KEY_PP = "pp";
    public static final String KEY_MSGID = "msgId";
    public static final String KEY_OP = "op";
    private static final String GPS = "gps";
    private static final String DEVICE = "device";

    private TransparentWebView web_view;
    private String dn, msgid, op, pp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_web_layout);

        Intent intent = getIntent();
        if(intent != null) {
            if(intent.hasExtra(KEY_DN)) {
                dn = intent.getStringExtra(KEY_DN);
            }
            if(intent.hasExtra(KEY_PP)) {
                pp = intent.getStringExtra(KEY_PP);
            }
            if(intent.hasExtra(KEY_MSGID)) {
                msgid = intent.getStringExtra(KEY_MSGID);
            }
            if(intent.hasExtra(KEY_OP)) {
                op = intent.getStringExtra(KEY_OP);
            }
        }
        if(dn == null || pp == null) {
            JMLog.e("dn or pp null");
            finish();
            return;
        }

        web_view = (TransparentWebView) findViewById(R.id.table_web_web);
        // lets the page close this screen
        web_view.addJavascriptInterface(new CloseTableScreen(), "tableScreen");
        web_view.init(getUrl(), getHead(), new TransparentWebView.Complete() {
            @Override
            public void onComplete() {

            }

            @Override
            public void refresh(String url) {

            }
        });
        web_view.canGoBack();
        web_view.setWebViewClient(new WebViewClient());
    }

    /**
     * Signed request headers.
     */
    private HashMap<String, String> getHead() {
        HashMap<String, String> map = new HashMap<>();
        map.put("appKey", JMLogin.getInstance().getAppkey());
        map.put("accountID", MtNetUtil.getInstance().getAccountID());
        map.put("tokenCode", MtNetUtil.getInstance().getTokenCode());
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        map.put("timestamp", timestamp);
        SignUtils.genAndPutSign(map, JMLogin.getInstance().getSecret());
        return map;
    }

    private String getUrl() {
        String url = UrlConstant.TABLE_SCREEN_URL + "&dn=" + dn + "&pp=" + pp + "&msgID=" + msgid;
        // add gps message
        if (GPS.equalsIgnoreCase(op)) {
            // add tracing point
            TracingGpsInfo info = TracingRoute.requestPicLocation();
            url += "&lat=" + info.getLat() + "&lon=" + info.getLon() + "&dir=" + info.getBearing() +
                    "&alt=" + info.getAltitude() + "&speed=" + info.getSpeed();
        } else if (DEVICE.equalsIgnoreCase(op)) {
            url += "&imei=" + MtDeviceInfoUtil.getInstance().getImei() + "&imsi=" + MtDeviceInfoUtil.getInstance().getImsi() +
                    "&androidVer=" + MtDeviceInfoUtil.getInstance().getAndroidVer() + "&mac=" + MtDeviceInfoUtil.getInstance().getWifiMacId() +
                    "&model=" + MtDeviceInfoUtil.getInstance().getModel();
        }
        return url;
    }

    public class CloseTableScreen {
        @JavascriptInterface
        public void close() {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
