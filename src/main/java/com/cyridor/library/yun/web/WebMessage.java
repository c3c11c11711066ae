/*
 * Exposes a second WebView JavaScript bridge whose methods parse the page's JSON messages with
 * org.json and pass the extracted fields to one listener held by the singleton. Each forwarding
 * method checks for a registered listener and drops the call when none is set, so a page may call
 * in before a screen attaches. Parse failures, including missing keys, are printed and ignored.
 * getAroundMessage and closeCard lack the annotation, so only Java code can call them.
 */
package com.cyridor.library.yun.web;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.cyridor.library.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebMessage {


    private static volatile WebMessage instance;

    /**
     * This is an instance field on the singleton. The hosting screen sets and clears it, and the
     * WebView bridge thread reads it.
     */
    private WebMessageListener webMessageListener;

    public void setWebMessageListener(WebMessageListener webMessageListener) {
        this.webMessageListener = webMessageListener;
    }

    public void removeListener() {
        // After this, every bridge call does nothing, and cyridor_visibleStatus returns -1.
        this.webMessageListener = null;
    }

    //    实现单例
    public static WebMessage getInstance() {
        if (instance == null) {
            synchronized (WebMessage.class) {
                if (instance == null) {
                    instance = new WebMessage();
                }
            }
        }
        return instance;
    }

    @JavascriptInterface
    public void talkToOther() {
        // 空实现
    }

    public void getAroundMessage(String message) {
        try {
            JSONObject resultJson = new JSONObject(message);
            // Expects {"msgObj":{...}}. A missing or non-object msgObj throws JSONException, and
            // nothing is sent.
            JSONObject msgObj = resultJson.getJSONObject("msgObj");
            if (webMessageListener != null) {
                webMessageListener.sendMessage(msgObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void closeCard(String snapResult, String imgPath){
        if (webMessageListener != null) {
            webMessageListener.closeCard(snapResult, imgPath);
        }
    }

    @JavascriptInterface
    public void cyridor_showWebview() {
        if (webMessageListener != null) {
            webMessageListener.showWebview();
        }
    }

    @JavascriptInterface
    public void cyridor_hiddenWebview() {
        if (webMessageListener != null) {
            webMessageListener.hiddenWebview();
        }
    }

    @JavascriptInterface
    public int cyridor_visibleStatus() {
        if (webMessageListener != null) {
            return webMessageListener.getVisibleStatus();
        }
        // -1 tells the page that no listener is attached to report visibility.
        return -1;
    }

    @JavascriptInterface
    public void cyridor_startMapApp(String message) {
        try {
            JSONObject resultJson = new JSONObject(message);
            // Expects {"toUserGPS":{"N":...,"E":...}}. getString throws when a key is missing, so
            // only coordinates that are present and non-empty reach startMap, both as strings.
            JSONObject toUserGPS = resultJson.getJSONObject("toUserGPS");
            String north = toUserGPS.getString("N");
            String east = toUserGPS.getString("E");
            if (!StringUtils.isEmpty(north) && !StringUtils.isEmpty(east)) {
                if (webMessageListener != null) {
                    webMessageListener.startMap(north, east);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void cyridor_imageReceipt(String message) {
        try {
            JSONObject resultJson = new JSONObject(message);
            // Both dataURL and types must be present; if either is missing, the listener is
            // skipped.
            String dataURL = resultJson.getString("dataURL");
            String types = resultJson.getString("types");
            if (webMessageListener != null) {
                webMessageListener.setImageFragment(dataURL, types);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the try, so the raw message is logged whether or not parsing succeeded.
        Log.i("testmsg", message);
    }

    // 检测是否已安装该包名的应用
    public static boolean isAvilible(Context context, String packageName) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        // 定义一个装载包名的集合，用于获得所有程序的包名
        List<String> packageNames = new ArrayList<String>();
        // 判断packageInfos是否为null
        if (packageInfos != null) {
            // 遍历packageInfos
            for (int i = 0; i < packageInfos.size(); i++) {
                // 获得所有包名
                packageNames.add(packageInfos.get(i).packageName);
            }
        }
        // 返回是否包含此包名
        return packageNames.contains(packageName);
    }

    @JavascriptInterface
    public void cyridor_readMessage(String message, boolean b) {
        try {
            JSONObject resultJson = new JSONObject(message);
            // Only the data field is forwarded, and b becomes the listener's isGroup flag.
            String dataString = resultJson.getString("data");
            if (webMessageListener != null) {
                webMessageListener.readMessage(dataString, b);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void cyridor_takePhoto(String message) {
        try {
            JSONObject resultJson = new JSONObject(message);
            // A missing aid throws JSONException and ends in the catch.
            String aid = resultJson.getString("aid");
            if (aid != null) {
                if (webMessageListener != null) {
                    webMessageListener.takePhoto(aid);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void cyridor_recordVideo(String message) {
        if (webMessageListener != null) {
            // Unlike the other bridge methods, this one forwards the message raw, without JSON
            // parsing.
            webMessageListener.recordVideo(message);
        }
    }

    /**
     * The hosting screen implements this. Calls that come through the bridge methods arrive on the
     * WebView thread, not the UI thread.
     */
    public interface WebMessageListener {
        void hiddenWebview();

        /*显示聊天界面的方法*/
        void showWebview();

        int getVisibleStatus();

        //        返回周围物件扫码记录
        void sendMessage(JSONObject json);

        /**
         * Reached only through closeCard, which only Java code can call.
         */
        void closeCard(String snapResult,String imgPath);

        //        地图
        void startMap(String north, String east);

        //        发送消息是传递图像
        void setImageFragment(String img, String name);

        //        设置聊天返回来的未读消息
        void readMessage(String message, boolean isGroup);

        void takePhoto(String aid);

        //        摄像
        void recordVideo(String aid);
    }

}
