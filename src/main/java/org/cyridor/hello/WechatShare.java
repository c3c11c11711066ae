/*
 * Builds and sends WeChat Open SDK requests for login, payment, mini-program launch and for
 * sharing text, images, video, web pages and mini-program cards. Every send goes through getApi,
 * which lazily creates and registers one shared IWXAPI. Thumbnails are downloaded with
 * CommonClient, decoded, scaled to 120×100 and PNG-encoded, and the bundled share_default_icon is
 * used when no image is available. Shares that download run that work on the network-IO executor,
 * so they return before the request is sent.
 */
package org.cyridor.hello;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.cyridor.commonlibrary.net.CommonClient;
import org.cyridor.commonlibrary.pool.AppExecutors;

public class WechatShare {
    // APPID
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    // IWXAPI 是第三方app和微信通信的openapi接口
    private static IWXAPI api;

    /**
     * Synchronized so concurrent first calls create and register only one instance; the
     * application context is used so the cached object does not hold an activity.
     */
    public static synchronized IWXAPI getApi(Context context) {
        if (api == null) {
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID);
            // 将应用的appId注册到微信
            api.registerApp(APP_ID);
        }
        return api;
    }

    public static boolean isWXAppInstalled(Context context) {
        return getApi(context).isWXAppInstalled();
    }

    public static void wechatLogin(Context context) {
        SendAuth.Req req = new SendAuth.Req();
        // Uses the login transaction constant shared with WechatCodeUtil; the scope requests
        // user-info access.
        req.transaction = WechatCodeUtil.WECHAT_TRANSACTION_LOGIN;
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        getApi(context).sendReq(req);
    }

    public static void wxPay(Context context,
                             String appId,
                             String partnerId,
                             String prepayId,
                             String nonceStr,
                             String key) {
        // appId comes from the caller, not APP_ID. The signed values are exactly those set here,
        // so a change to any of them must match the arguments passed to WxMD5.signNum.
        PayReq payReq = new PayReq();
        payReq.appId = appId;
        payReq.partnerId = partnerId;
        payReq.prepayId = prepayId;
        payReq.nonceStr = nonceStr;
        payReq.packageValue = "Sign=WXPay";
        // Seconds as a string: 12345678 ms gives "12345".
        payReq.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The sign must be computed after timeStamp is set, because it covers that value.
        payReq.sign = WxMD5.signNum(appId,
                payReq.partnerId,
                payReq.prepayId,
                payReq.packageValue,
                payReq.nonceStr,
                payReq.timeStamp,
                key);
        getApi(context)
                .sendReq(payReq);
    }

    public static void openMiniProgram(Context context, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        getApi(context).sendReq(req);
    }

    /**
     * Always shares to a chat session; redirectUrl is put into the mini-program path exactly as
     * given.
     */
    public static void share(Context context, String title, String redirectUrl, String thumb) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        miniProgramObj.path = "/webpages/pages/webpage?redirectUrl=" + redirectUrl + "&tag=1";            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = "";               // 小程序消息desc

        // Download and encoding run off the main thread because Android forbids network access
        // there; msg is completed and sent from the worker.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                msg.thumbData = urlToThumbnailByteArray(context, thumb);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "";
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前支持会话
                getApi(context).sendReq(req);
            }
        });
    }

    /**
     * Sent at once on the caller's thread; content serves as both the text and the description.
     */
    public static void shareText(Context context, String transaction, int sceneType, String content) {
        // 初始化一个WXTextObject对象，填写分享的文本内容
        WXTextObject textObj = new WXTextObject();
        textObj.text = content;
        // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // 发送文本类型的消息时，title 字段不起作用
        msg.description = content;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = msg;
        req.scene = getScene(sceneType);
        // 调用api接口，发送数据到微信
        getApi(context).sendReq(req);
    }

    /**
     * If the picture cannot be downloaded or decoded, nothing is sent and the caller is not told.
     */
    public static void shareImg(Context context, String transaction, int sceneType, String picUrl) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = urlToBitmap(picUrl);
                if (bmp == null) {
                    return;
                }
                // 初始化 WXImageObject 和 WXMediaMessage 对象
                WXImageObject imgObj = new WXImageObject(bmp);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                // 构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = transaction;
                req.message = msg;
                req.scene = getScene(sceneType);
                // 调用api接口，发送数据到微信
                getApi(context).sendReq(req);
            }
        });
    }

    public static void shareVideo(Context context,
                                  String transaction,
                                  int sceneType,
                                  String videoUrl,
                                  String title,
                                  String description) {
        // 初始化一个WXVideoObject，填写url
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;
        // 用 WXVideoObject 初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = description;
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // The thumbnail is fetched from the video URL itself; if those bytes do not decode
                // as an image, the default icon is used.
                msg.thumbData = urlToThumbnailByteArray(context, videoUrl);
                // 构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = transaction;
                req.message = msg;
                req.scene = getScene(sceneType);
                // 调用api接口，发送数据到微信
                getApi(context).sendReq(req);
            }
        });
    }

    public static void shareWebPage(Context context,
                                    String transaction,
                                    int sceneType,
                                    String webPageUrl,
                                    String title,
                                    String description) {
        // 初始化一个WXWebpageObject，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webPageUrl;
        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // Passing null skips any download and always uses the default icon, so this method runs
        // entirely on the caller's thread.
        msg.thumbData = urlToThumbnailByteArray(context, null);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = msg;
        req.scene = getScene(sceneType);
        // 调用api接口，发送数据到微信
        getApi(context).sendReq(req);
    }


    /**
     * Returns null for a null or empty URL, a failed download, or data BitmapFactory cannot
     * decode. It performs network I/O, so it must not run on the main thread.
     */
    private static Bitmap urlToBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        byte[] data = CommonClient.download(url);
        if (data == null) {
            return null;
        }

        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Takes ownership of bitmap: the source is recycled once scaled and the thumbnail after
     * encoding, so callers must not reuse it.
     */
    private static byte[] bitmapToThumbnailByteArray(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_default_icon);
        }
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 120, 100, true);
        // createScaledBitmap can return the source itself when it is already 120×100; recycling it
        // then would destroy the thumbnail before it is encoded.
        if (thumb != bitmap) {
            bitmap.recycle();
        }
        return bmpToByteArray(thumb, true);
    }

    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect; encoding finishes before the
        // optional recycle.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    private static byte[] urlToThumbnailByteArray(Context context, String thumbUrl) {
        Bitmap bitmap = urlToBitmap(thumbUrl);
        return bitmapToThumbnailByteArray(context, bitmap);
    }

    public static Map<String, Boolean> getTransactionMap() {
        return WechatCodeUtil.transactionList;
    }

    /**
     * Maps 2 to favourites, 1 to timeline, and every other value, including 0 and negatives, to a
     * chat session.
     */
    private static int getScene(int sceneType) {
        if (sceneType == 2) {
            return SendMessageToWX.Req.WXSceneFavorite;
        } else if (sceneType == 1) {
            return SendMessageToWX.Req.WXSceneTimeline;
        } else {
            return SendMessageToWX.Req.WXSceneSession;
        }
    }

}
