package org.cyridor.hello.thirdAd;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dordevel.ffadsdk.Common.Util.FFAdLogger;
import com.dordevel.ffadsdk.FFAdInitConfig;

import org.cyridor.hello.thirdAd.activity.SplashActivity;
import org.cyridor.hello.thirdAd.kind.FullScreenVideo;
import org.cyridor.hello.thirdAd.kind.Interaction;

/**
 * <p>
 * <p>单例类，会持有 {@link OnAdFinish} {@link OnAdStatus} 两个回调接口的引用
 * <p>避免泄漏，不再需要时应通过 {@link JMADConfiguration#clearFinishListener()} 和
 * {@link JMADConfiguration#clearStatusListener()} 清除listener
 */
public class JMADConfiguration {

    /**
     * 开屏(SplashActivity)回调接口
     */
    public interface OnAdFinish {
        /**
         * 进入主页面前调用该方法
         *
         * @param splashActivity 开屏页面 SplashActivity
         */
        void onFinish(Activity splashActivity);
    }

    /**
     * 全屏广告的状态回调接口
     */
    public interface OnAdStatus {
        /**
         * 广告状态回调
         *
         * @param status 返回单一的状态码，参看 {@link JMADStatus}
         */
        void onAdStatus(@JMADStatus String status);

        /**
         * 广告关闭回调
         *
         * @param jsonObject 根据广告类型不同返回不同的结果
         */
        void onAdClosed(String jsonObject);
    }

    /**
     * 双重校验单例模型
     */
    private volatile static JMADConfiguration instance;
    /**
     * 渠道key
     */
    private String channelKey;
    /**
     * jiama后台申请的key
     */
    private String cyridorAppKey;
    /**
     * jiama后台申请的Secret（秘钥）
     */
    private String cyridorAppSecret;
    /**
     * 用户的账号ID，全屏广告必须传入
     */
    private String accountId;
    /**
     * 开屏页面回调接口
     */
    private OnAdFinish onAdFinish;
    /**
     * 全屏广告的状态回调接口
     */
    private OnAdStatus onAdStatus;


    /**
     * 单例
     *
     * @return 获取单例
     */
    public static JMADConfiguration getInstance() {
        // Double-checked locking. The volatile field stops another thread from seeing a half-built
        // instance between the two checks.
        if (instance == null) {
            synchronized (JMADConfiguration.class) {
                if (instance == null) {
                    instance = new JMADConfiguration();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化方法，其他方法可能依赖该方法的调用
     *
     * @param application 全局application
     * @param appKey      第三方app key
     * @param appSecret   第三方秘钥
     * @param isDebug     是否开启调试日志
     */
    public void init(Application application, String appKey, String appSecret, boolean isDebug) {
        // This configures only the ad SDK. The three keys checked by isFilled must still be set
        // through channelKey, cyridorAppKey and cyridorAppSecret. Debug logging is only ever switched
        // on here.
        FFAdInitConfig.init(application, appKey, appSecret);
        if (isDebug) {
            FFAdLogger.openDebugLog();
        }
    }

    /**
     * 单例私有化，不允许new
     */
    private JMADConfiguration() {
    }

    /**
     * 得到渠道key
     *
     * @return 渠道key
     */
    public String getChannelKey() {
        return channelKey;
    }

    /**
     * 配置渠道key
     *
     * @param channelKey key
     */
    public JMADConfiguration channelKey(String channelKey) {
        // Empty input is logged and ignored, so the earlier value stays. The instance is still
        // returned so chained calls go on.
        if (TextUtils.isEmpty(channelKey)) {
            JMADLog.e("渠道不可为空");
            return instance;
        }
        this.channelKey = channelKey;
        return instance;
    }

    /**
     * 得到app key
     *
     * @return jia ma generate key
     */
    public String getCyridorAppKey() {
        return cyridorAppKey;
    }

    /**
     * 配置后台生成的app key
     *
     * @param cyridorAppKey cyridor generate key
     */
    public JMADConfiguration cyridorAppKey(String cyridorAppKey) {
        if (TextUtils.isEmpty(cyridorAppKey)) {
            JMADLog.e("app key 不可为空");
            return instance;
        }
        this.cyridorAppKey = cyridorAppKey;
        return instance;
    }

    /**
     * 获取后台生成的秘钥
     *
     * @return cyridor generate secret
     */
    public String getCyridorAppSecret() {
        return cyridorAppSecret;
    }

    /**
     * 配置后台生成的秘钥
     *
     * @param cyridorAppSecret cyridor generate secret
     */
    public JMADConfiguration cyridorAppSecret(String cyridorAppSecret) {
        if (TextUtils.isEmpty(cyridorAppSecret)) {
            JMADLog.e("app secret 不可为空");
            return instance;
        }
        this.cyridorAppSecret = cyridorAppSecret;
        return instance;
    }

    /**
     * 必须三个key都配置
     */
    private boolean isFilled(){
        // Checks run in a fixed order, and only the first missing key is logged.
        if (TextUtils.isEmpty(channelKey)) {
            JMADLog.e("渠道不可为空");
            return false;
        }
        if (TextUtils.isEmpty(cyridorAppKey)) {
            JMADLog.e("app key 不可为空");
            return false;
        }
        if (TextUtils.isEmpty(cyridorAppSecret)) {
            JMADLog.e("app secret 不可为空");
            return false;
        }
        return true;
    }

    /**
     * 获取闪屏页面回调接口
     *
     * @return 闪屏页面回调接口
     */
    public OnAdFinish getOnAdFinish() {
        return onAdFinish;
    }

    /**
     * 启动开屏广告页面
     *
     * @param onAdFinish : {@link #onAdFinish}
     */
    public boolean splash(Context context, OnAdFinish onAdFinish) {
        // On false, no page starts and the previous onAdFinish is kept.
        if (!isFilled()){
            return false;
        }
        this.onAdFinish = onAdFinish;
        context.startActivity(new Intent(context, SplashActivity.class));
        return true;
    }

    /**
     * 清除引用
     */
    public void clearFinishListener() {
        this.onAdFinish = null;
    }

    /**
     * 获取广告状态回调接口
     *
     * @return 状态接口
     */
    public OnAdStatus getOnAdStatus() {
        return onAdStatus;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * placementId is not checked. accountId and onAdStatus replace the values from any earlier
     * call.
     */
    public boolean fullScreenReward(Context context, String accountId, String placementId, OnAdStatus onAdStatus) {
        if (!isFilled()){
            return false;
        }
        if (TextUtils.isEmpty(accountId)) {
            JMADLog.e("accountId 不可为空");
            return false;
        }
        //保存引用以便广告回调时回调给app
        this.accountId = accountId;
        this.onAdStatus = onAdStatus;
        // FullScreenVideo is shared, so setParam must come before loading. A later call replaces
        // the placement.
        FullScreenVideo.getInstance().setParam(placementId);
        FullScreenVideo.getInstance().loadReward(context);
        return true;
    }

    public boolean fullScreen(Context context, String accountId, String placementId, OnAdStatus onAdStatus) {
        if (!isFilled()){
            return false;
        }
        if (TextUtils.isEmpty(accountId)) {
            JMADLog.e("accountId 不可为空");
            return false;
        }
        //保存引用以便广告回调时回调给app
        this.accountId = accountId;
        this.onAdStatus = onAdStatus;
        FullScreenVideo.getInstance().setParam(placementId);
        FullScreenVideo.getInstance().loadAdHorizontal(context);
        return true;
    }

    /**
     * 清除引用
     */
    public void clearStatusListener() {
        this.onAdStatus = null;
    }

    /**
     * No status listener is stored here, so interaction ads report nothing through onAdStatus.
     */
    public boolean interact(Context context, String style, String leagueId) {
        if (!isFilled()) {
            return false;
        }
        if (TextUtils.isEmpty(style)){
            JMADLog.e("style 不可为空");
            return false;
        }
        if (TextUtils.isEmpty(leagueId)) {
            JMADLog.e("leagueID 不可为空");
            return false;
        }
        Interaction.getInstance().showInteractionAd(context, style, leagueId);
        return true;
    }
}
