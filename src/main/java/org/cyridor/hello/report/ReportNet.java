package org.cyridor.hello.report;

import java.util.HashMap;
import java.util.Map;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.net.CommonClient;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.commonlibrary.sign.SignUtils;

/**
 * 把友盟推送的 device token 上报给后台。请求在网络线程执行，结果只写日志。
 */
final class ReportNet {
    private static final String URL_SAVE_DEVICE_TOKEN = "https://push.example/api/p/push/saveDeviceToken";
    private static final String URL_BIND_DEVICE_TOKEN = "https://push.example/api/p/push/bindDeviceToken";

    private static final int TYPE_SAVE_DEVICE_TOKEN = 91;
    private static final int TYPE_BIND_DEVICE_TOKEN = 92;

    private ReportNet() {
    }

    static void saveDeviceToken(String key, String secret, String weChat, String appId, String deviceToken) {
        post(URL_SAVE_DEVICE_TOKEN, TYPE_SAVE_DEVICE_TOKEN, key, secret, weChat, appId, deviceToken);
    }

    static void bindDeviceToken(String key, String secret, String weChat, String appId, String deviceToken) {
        post(URL_BIND_DEVICE_TOKEN, TYPE_BIND_DEVICE_TOKEN, key, secret, weChat, appId, deviceToken);
    }

    private static void post(final String url, final int type, String key, String secret, String weChat, String appId, String deviceToken) {
        final Map<String, String> header = getCommonHeader(key, secret);
        Map<String, String> map = new HashMap<>();
        map.put("weChat", weChat);
        map.put("appId", appId);
        map.put("deviceToken", deviceToken);
        final String body = GsonUtils.gsonString(map);
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = CommonClient.postRequest(url, header, body, type);
                JMReportLog.d("device token " + type + ": " + result.code + " " + result.msg);
            }
        });
    }

    private static Map<String, String> getCommonHeader(String key, String secret) {
        Map<String, String> map = new HashMap<>();
        map.put("appKey", key);
        map.put("timestamp", String.valueOf((System.currentTimeMillis() / 1000)));
        return SignUtils.genAndPutSign(map, secret);
    }
}
