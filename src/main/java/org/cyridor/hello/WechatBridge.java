/*
 * Static facade over the WeChat helpers. Each method forwards its arguments to WechatShare, or for
 * the login listener to WechatCodeUtil, and returns the result as is. It adds no state or checks,
 * so threading and null handling are those of the target methods. For example, shareImg returns at
 * once while the image is downloaded on a background executor.
 */
package org.cyridor.hello;

import android.content.Context;

import java.util.Map;

public class WechatBridge {

    public static void setListener(WechatCodeUtil.WechatLoginListener listener) {
        WechatCodeUtil.setListener(listener);
    }

    public static boolean isWXAppInstalled(Context context) {
        return WechatShare.isWXAppInstalled(context);
    }

    public static void wechatLogin(Context context) {
        WechatShare.wechatLogin(context);
    }

    /**
     * key only feeds the request signature computed in WechatShare; it is not placed in the
     * request itself.
     */
    public static void wxPay(Context context,
                             String appId,
                             String partnerId,
                             String prepayId,
                             String nonceStr,
                             String key) {
        WechatShare.wxPay(context, appId, partnerId, prepayId, nonceStr, key);
    }

    public static void openMiniProgram(Context context, String path) {
        WechatShare.openMiniProgram(context, path);
    }

    public static void share(Context context, String title, String redirectUrl, String thumb) {
        WechatShare.share(context, title, redirectUrl, thumb);
    }

    /**
     * scene is mapped by WechatShare.getScene: 1 is timeline, 2 is favourites, and anything else
     * is a chat session.
     */
    public static void shareText(Context context, String transaction, int scene, String text) {
        WechatShare.shareText(context, transaction, scene, text);
    }

    public static void shareImg(Context context, String transaction,
                                int scene, String imgUrl) {
        WechatShare.shareImg(context, transaction, scene, imgUrl);
    }

    public static void shareVideo(Context context,
                                  String transaction,
                                  int scene,
                                  String videoUrl,
                                  String title,
                                  String description) {
        WechatShare.shareVideo(context, transaction, scene, videoUrl, title, description);
    }

    public static void shareWebPage(Context context,
                                    String transaction,
                                    int scene,
                                    String webUrl,
                                    String title,
                                    String description) {
        WechatShare.shareWebPage(context, transaction, scene, webUrl, title, description);
    }

    /**
     * Returns WechatCodeUtil.transactionList itself, so all callers share and can change the same
     * map.
     */
    public static Map<String, Boolean> getTransactionMap() {
        return WechatShare.getTransactionMap();
    }
}
