/*
 * Bridges JavaScript in a WebView page to native features: each @JavascriptInterface method passes
 * the page's call to one listener, which does the work. The listener is a static field, so one
 * registered listener serves every instance, and each new registration replaces the last. A
 * listener must be registered before the page calls any method. Only two methods return data to
 * the page: cyridor_webGeneralController, which dispatches by method name and answers with a JSON
 * string, and cyridor_gps.
 */
package com.cyridor.library.yun.web;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.cyridor.library.yun.gps.TracingRoute;

import org.cyridor.commonlibrary.json.GsonUtils;

public class MtCommunityWebMessage {
    private static volatile MtCommunityWebMessage instance;

    /**
     * Static, so setting it through the class affects every bridge instance; the bridge thread
     * reads it without synchronization.
     */
    private static MtCommunityWebMessage.MtCommunityWebListener communityWebMessageListener;

    public static void setMtCommunityWebListener(MtCommunityWebListener webMessageListener) {
        // Replaces any previous listener without notifying it.
        communityWebMessageListener = webMessageListener;
    }

    public static void removeMtCommunityWebListener(MtCommunityWebListener webMessageListener) {
        // Clears the field only when the caller passes the listener that is currently set, so a
        // closing screen cannot remove a listener that another screen registered later.
        if (communityWebMessageListener == webMessageListener) {
            communityWebMessageListener = null;
        }
    }

    /**
     * Double-checked locking on the volatile field creates a single instance lazily, even when
     * several threads call at once.
     */
    public static MtCommunityWebMessage getInstance() {
        if (instance == null) {
            synchronized (MtCommunityWebMessage.class) {
                if (instance == null) {
                    instance = new MtCommunityWebMessage();
                }
            }
        }
        return instance;
    }

    @JavascriptInterface
    public void toAuth(String userName) {
        // WebView invokes bridge methods on its own background thread, not the UI thread, so
        // listener methods that do UI work must switch threads themselves.
        communityWebMessageListener.toAuth(userName);
    }

    @JavascriptInterface
    public void gotoChat() {
        communityWebMessageListener.gotoChat();
    }

    @JavascriptInterface
    public void finishPage() {
        communityWebMessageListener.finishPage();
    }

    @JavascriptInterface
    public void userDetail(String user) {
        // A null or empty user id is dropped instead of forwarded.
        if (TextUtils.isEmpty(user))
            return;
        communityWebMessageListener.userDetail(user);
    }

    @JavascriptInterface
    public void take_photo(String user) {
        // The first argument of useCamara selects the action: 1 here for a photo, 2 from
        // take_vedio, 3 from checkPhotos. The string is passed through as its callback.
        communityWebMessageListener.useCamara(1, user);
    }

    @JavascriptInterface
    public void scanCode() {
        communityWebMessageListener.useScanner();
    }

    @JavascriptInterface
    public void take_vedio(String user) {
        communityWebMessageListener.useCamara(2, user);
    }

    @JavascriptInterface
    public void checkPhotos(String user) {
        communityWebMessageListener.useCamara(3, user);
    }

    @JavascriptInterface
    public void showBottom() {
        communityWebMessageListener.showBottom();
    }

    @JavascriptInterface
    public void hideBottom() {
        communityWebMessageListener.hideBottom();
    }

    /**
     * 本地化存储操作
     */
    @JavascriptInterface
    public void setCurrKV(String key, String msg) {
        // key and msg reach the listener unchanged; how they are stored is left to the listener.
        communityWebMessageListener.setCurrKV(key, msg);
    }

    /**
     * czb_gas_web 方法
     */
    @JavascriptInterface
    public void czb_gas_web(String url) {
        communityWebMessageListener.czbGasWeb(url);
    }

    /**
     * xwan_web 方法
     */
    @JavascriptInterface
    public void xwan_web() {
        communityWebMessageListener.xwanWeb();
    }

    /**
     * cyridor_exitApp 方法
     * 退出app
     */
    @JavascriptInterface
    public void cyridor_exitApp() {
        communityWebMessageListener.clearAllActivity();
    }

    /**
     * cyridor_exitActivity 方法
     * 关闭activity
     */
    @JavascriptInterface
    public void cyridor_exitActivity() {
        communityWebMessageListener.exitActivity();
    }

    /**
     * cyridor_choosePhoto 方法
     */
    @JavascriptInterface
    public void cyridor_choosePhoto(String json, int type) {
        communityWebMessageListener.choosePhotoMatisse(json, type);
    }

    @JavascriptInterface
    public String cyridor_webGeneralController(String methodNames, String jsonInfo) {
        Log.d("methodNames", "cyridor_webGeneralController: " + methodNames);
        Log.d("jsonInfo", "cyridor_webGeneralController: " + jsonInfo);
        switch (methodNames) {
            case "getVersion":
                // The listener's value is inserted without quotes, so getVersion must return JSON
                // text: for example, 12 gives {"code":"0","result":12}.
                return "{\"code\":\"0\",\"result\":" + communityWebMessageListener.getVersion() + "}";

            case "saveVoice":
                // The reply only confirms that the call was handed on. It carries a fixed message,
                // and the listener's own outcome is not reported back.
                communityWebMessageListener.saveVoice(jsonInfo);
                return "{\"code\":\"0\",\"result\":\"" + "saveVoice方法调用成功，正在执行" + "\"}";
            case "playVoice":
                communityWebMessageListener.playVoice(jsonInfo);
                return "{\"code\":\"0\",\"result\":\"" + "playVoice方法调用成功，正在执行" + "\"}";
            case "determineNetwork":
                // Like getVersion, the string from determineNetwork is embedded raw and must be
                // valid JSON by itself.
                return "{\"code\":\"0\",\"result\":" + communityWebMessageListener.determineNetwork() + "}";

            case "choosePhotoGetUrl":
                // 图片上传地址
                communityWebMessageListener.uploadImage(jsonInfo);
                return "{\"code\":\"0\",\"result\":\"" + "choosePhotoGetUrl方法调用成功，正在执行" + "\"}";
            case "createPosting":
                communityWebMessageListener.createPosting(jsonInfo);
                return "{\"code\":\"0\",\"result\":\"" + "createPosting方法调用成功，正在执行" + "\"}";
            case "openMap":
                Log.d("jsonInfo", "cyridor_webGeneralController: " + jsonInfo);
                communityWebMessageListener.openMap(jsonInfo);
                return "{\"code\":\"0\",\"result\":\"" + "openMap方法调用成功，正在执行" + "\"}";
            case "saveImage":
                // 点击保存图片
                communityWebMessageListener.savePhoto(jsonInfo);
                return "{\"code\":\"0\",\"result\":\"" + "saveImage方法调用成功，正在执行" + "\"}";
            case "showFullScreen":
                // 显示全屏ｗｅｂｖｉｅｗ
                communityWebMessageListener.showFullScreen(jsonInfo);
                return "{\"code\":\"0\",\"result\":\"" + "showFullScreen方法调用成功，正在执行" + "\"}";
            case "initFullScreen":
                communityWebMessageListener.initFullScreen();
                return "{\"code\":\"0\",\"result\":\"" + "initFullScreen方法调用成功，正在执行" + "\"}";
            case "showInteraction":
                // 显示交互广告
                communityWebMessageListener.showInteraction(jsonInfo);
                return "{\"code\":\"0\",\"result\":\"" + "showInteraction方法调用成功，正在执行" + "\"}";
            case "showRewardVideo":
                // 显示激励视频
                communityWebMessageListener.showRewardVideo(jsonInfo);
                return "{\"code\":\"0\",\"result\":\"" + "showRewardVideo，正在执行" + "\"}";
        }
        // Any name not matched above gets code -1, so the page can detect a method this app does
        // not support.
        return "{\"code\":\"-1\",\"result\":\"" + "当前应用版本不存在该方法" + "\"}";
    }

    /**
     * 跳转微信小程序
     *
     * @param info 小程序链接
     */
    @JavascriptInterface
    public void cyridor_openMiniProgram(String info) {
        communityWebMessageListener.openMiniProgram(info);
    }

    @JavascriptInterface
    public void wechat_share_text(String text, int scene, String id) {
        communityWebMessageListener.wechatShareText(text, scene, id);
    }

    @JavascriptInterface
    public void wechat_share_img(String imgUrl, int scene, String id) {
        communityWebMessageListener.wechatShareImg(imgUrl, scene, id);
    }

    @JavascriptInterface
    public void wechat_share_page(String imgUrl, int scene, String pageUrl, String pageTitle, String pageDesc) {
        communityWebMessageListener.wechatSharePage(imgUrl, scene, pageUrl, pageTitle, pageDesc);
    }


    @JavascriptInterface
    public void cyridor_mini_share(String miniUsername, String miniPath, String miniWithTicket) {
        communityWebMessageListener.miniShare(miniUsername, miniPath, miniWithTicket);
    }

    /**
     * 以 JSON 返回当前定位
     */
    @JavascriptInterface
    public String cyridor_gps() {
        // Converts the location object from TracingRoute to a JSON string with GsonUtils and
        // returns it to the page synchronously on the bridge thread.
        return GsonUtils.gsonString(TracingRoute.requestPicLocation());
    }

    /**
     * 发布插件
     */
    @JavascriptInterface
    public void cyridor_postMssage(String type,int visible,String userlist,String poster,
                                 int display,String object,int forwarding,int length,
                                 int vote,int written,int jump) {
        communityWebMessageListener.postMssage(type, visible, userlist, display, object, forwarding, length, vote, written, jump);
    }

    /**
     * The hosting screen implements this. Its method names differ from the JavaScript names; for
     * example, czb_gas_web maps to czbGasWeb and cyridor_exitApp maps to clearAllActivity.
     */
    public interface MtCommunityWebListener {

        void toAuth(String userName);

        void gotoChat();

        void finishPage();

        void userDetail(String user);

        /**
         * which is 1, 2 or 3, as chosen by take_photo, take_vedio and checkPhotos; callback is the
         * string the page passed in.
         */
        void useCamara(int which, String callback);

        void useScanner();

        /**
         * 用来控制footerView是否显示
         */
        void showBottom();

        void hideBottom();

        /**
         * 本地存储一个 K-V
         */
        void setCurrKV(String key, String msg);


        void czbGasWeb(String url);

        void xwanWeb();

        void clearAllActivity();

        void choosePhotoMatisse(String json, int type);

        void uploadImage(String json);

        void createPosting(String json);

        /**
         * The returned text is embedded unquoted in a JSON reply, so it must be valid JSON on its
         * own.
         */
        String determineNetwork();

        /**
         * Follows the same rule as determineNetwork: the result is spliced into JSON unquoted.
         */
        String getVersion();

        void playVoice(String url);

        void saveVoice(String url);

        void showInteraction(String url);

        void showFullScreen(String url);

        void initFullScreen();

        void showRewardVideo(String url);

        void savePhoto(String url);

        void exitActivity();

        void openMiniProgram(String url);

        void wechatShareText(String text, int scene, String id);
        void wechatShareImg(String imgUrl, int scene, String id);
        void wechatSharePage(String text, int scene, String id, String pageTitlem, String pageDesc);

        void openMap(String url);
        void miniShare(String miniUsername, String miniPath, String miniWithTicket);

        void postMssage(String type, int visible,String userlist, int display,
                                     String object,int forwarding,int length, int vote,
                                     int written,int jump);

        void choosePhoto(String data);

        void identityAuthentication(String str);
    }
}
