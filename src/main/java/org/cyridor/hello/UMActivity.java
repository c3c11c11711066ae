/*
 * Opens the app from a tapped push notification and decides where to go. onMessage reads the
 * "body" extra as JSON, takes its "extra" field, parses that into a map and routes on its "type"
 * and "action" keys. If an ImMainActivity instance is tracked by ActivityCollector, it is started
 * directly with the route. Otherwise the route is handed to ErrReportUtils and AdActivity is
 * opened instead. Every path ends with finish(), so this activity never stays on screen.
 */
package org.cyridor.hello;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.message.UmengNotifyClickActivity;

import org.cyridor.commonlibrary.json.GsonUtils;
import com.cyridor.library.StringUtils;
import com.cyridor.library.log.JMLog;

import java.util.Map;

import org.cyridor.commonlibrary.aty.ActivityCollector;
import org.cyridor.hello.report.ErrReportUtils;

import org.cyridor.hello.imchat.ImMainActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class UMActivity extends UmengNotifyClickActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ErrReportUtils.UMStart(this);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);

        String body = intent.getStringExtra("body");

        // 取出消息体中的"extra"字段
        String bodyStr = null;
        // A missing or malformed body ends here with bodyStr still null, which the code below
        // treats the same as an empty payload and falls back to the plain main screen.
        try {
            JSONObject jsonObject = new JSONObject(body);
            if (jsonObject.has("extra")) {
                bodyStr = jsonObject.getString("extra");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map bodyMap = null;
        if (bodyStr != null) {
            bodyMap = GsonUtils.gsonToMaps(bodyStr, Object.class);
        }

        JMLog.d("ccc " + bodyStr);

        if (ActivityCollector.getInstance().findActivity(ImMainActivity.class) != null) {
            if(bodyMap == null || bodyMap.isEmpty()){
                ImMainActivity.start(this);
                finish();
            } else {
                // type and action must be JSON strings; a numeric value here would make the cast
                // throw ClassCastException.
                String type = (String) bodyMap.get("type");
                if (StringUtils.isEmpty(type)) {
                    ImMainActivity.start(this);
                    finish();
                } else {
                    // Only "web" uses extra data, e.g. {"type":"web","action":"x"} calls
                    // start(this, 3, "x"); "main" and unknown types open the main screen.
                    switch (type) {
                        case "main":
                            ImMainActivity.start(this);
                            finish();
                            break;
                        case "web":
                            String action = (String) bodyMap.get("action");
                            if(!StringUtils.isEmpty(action)){
                                ImMainActivity.start(this, 3, action);
                            } else {
                                ImMainActivity.start(this);
                            }
                            finish();
                            break;
                        default:
                            ImMainActivity.start(this);
                            finish();
                            break;
                    }
                }
            }
        } else {
            // When main isn't active, routing is stored in ErrReportUtils rather than done here. An
            // empty payload clears any stale pending route, so an older push isn't replayed.
            if(bodyMap == null || bodyMap.isEmpty()){
                ErrReportUtils.clearDelay();
            } else {
                ErrReportUtils.setDelayType((String) bodyMap.get("type"));
                ErrReportUtils.setDelayAction((String) bodyMap.get("action"));
            }
            startActivity(new Intent(this, AdActivity.class));
            finish();
        }
    }

}
