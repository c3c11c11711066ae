package com.cyridor.library.dcloud.net.http;

import com.cyridor.library.dcloud.data.request.DCReqLoginBody;
import com.cyridor.library.dcloud.data.request.DCReqMirrTalkIDBody;
import com.cyridor.library.dcloud.gps.GpsUtils;
import com.cyridor.library.dcloud.param.DCBootConfig;
import com.cyridor.library.dcloud.util.DCGsonUtil;
import com.cyridor.library.dcloud.util.DCSha1Util;
import com.cyridor.library.dcloud.util.DCStrUtil;
import com.cyridor.library.dcloud.util.DCSysUtil;
import com.cyridor.library.dcloud.util.DCVerUtil;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtDeviceInfoUtil;

import java.util.HashMap;
import java.util.Map;

import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.net.CommonClient;

/**
 * 互动云同步请求, chosen by code: 1001 获取镜通客户端ID, 1002 登录, 1003 获取GPS令牌.
 */
public class DCNetWrapper {
    private static final String URL_MIRRTALK_ID = "https://api.carchat.example/dcloud/getMirrtalkID";
    private static final String URL_LOGIN = "https://api.carchat.example/dcloud/login";
    private static final String URL_GPS_TOKEN = "https://api.carchat.example/dcloud/getGpsToken";

    /**
     * Blocks until the answer; an unknown code or a failed request gives a Result with code "-1".
     */
    public static JsonUtils.Result syncStart(int code) {
        switch (code) {
            case 1001:
                return post(URL_MIRRTALK_ID, DCGsonUtil.toJson(mirrTalkIDBody()), code);
            case 1002:
                return post(URL_LOGIN, DCGsonUtil.toJson(loginBody()), code);
            case 1003:
                Map<String, String> body = new HashMap<>();
                body.put("mirrtalkID", DCBootConfig.getMirrTalkID());
                body.put("accountID", DCBootConfig.getAccountID());
                return post(URL_GPS_TOKEN, DCGsonUtil.toJson(body), code);
            default:
                JMLog.w("DCNetWrapper unknown : " + code);
                return new JsonUtils.Result();
        }
    }

    /**
     * The header carries the client id, time and SDK version, and a sign over them and the body's
     * fields.
     */
    private static JsonUtils.Result post(String url, String body, int code) {
        Map<String, String> header = new HashMap<>();
        if (!DCStrUtil.isEmpty(DCBootConfig.getMirrTalkID())) {
            header.put("mirrtalkID", DCBootConfig.getMirrTalkID());
        }
        header.put("timestamp", String.valueOf(DCSysUtil.getTimeStamp()));
        header.put("sdkVer", String.valueOf(DCVerUtil.getSdkVersion()));
        header.put("sign", DCSha1Util.sha1(header, DCGsonUtil.jsonToMap(body)));
        return CommonClient.postRequest(url, header, body, code);
    }

    private static DCReqMirrTalkIDBody mirrTalkIDBody() {
        MtDeviceInfoUtil device = MtDeviceInfoUtil.getInstance();
        DCReqMirrTalkIDBody body = new DCReqMirrTalkIDBody();
        body.setImei(device.getImei());
        body.setImsi(device.getImsi());
        body.setVerNO(device.getVersion());
        body.setModeVer(device.getModel());
        body.setAndroidVer(device.getAndroidVer());
        body.setBaseBandVer(device.getBasebandVer());
        body.setKernelVer(device.getKernelVer());
        body.setBuildVer(device.getBuildVer());
        body.setLcdWidth(device.getScreenWidth());
        body.setLcdHeight(device.getScreenHeight());
        body.setWifi(device.getWifiMacId());
        body.setAudioVol(DCBootConfig.getAudioVol());
        return body;
    }

    private static DCReqLoginBody loginBody() {
        MtDeviceInfoUtil device = MtDeviceInfoUtil.getInstance();
        DCReqLoginBody body = new DCReqLoginBody();
        body.setImei(device.getImei());
        body.setImsi(device.getImsi());
        body.setVerNO(device.getVersion());
        body.setModeVer(device.getModel());
        body.setAndroidVer(device.getAndroidVer());
        body.setBaseBandVer(device.getBasebandVer());
        body.setKernelVer(device.getKernelVer());
        body.setBuildVer(device.getBuildVer());
        body.setLcdWidth(device.getScreenWidth());
        body.setLcdHeight(device.getScreenHeight());
        body.setWifi(device.getWifiMacId());
        body.setLat(String.valueOf(GpsUtils.getLat()));
        body.setLon(String.valueOf(GpsUtils.getLon()));
        return body;
    }
}
