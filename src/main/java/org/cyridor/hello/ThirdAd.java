/*
 * Launches ads through JMADConfiguration: full-screen, rewarded full-screen and interaction ads.
 * Each entry point sets the channel key from MtNetUtil and the app key and secret from JMLogin on
 * the object from getInstance, then starts the ad. Those values are therefore read again on every
 * call. The full-screen and reward calls also pass the account ID and relay status and close
 * events to an optional ThirdAdStatus.
 */
package org.cyridor.hello;

import android.content.Context;

import com.cyridor.library.profile.MtNetUtil;

import org.cyridor.hello.thirdAd.JMADConfiguration;

public final class ThirdAd {

    /**
     * state may be null; status and close events are then dropped instead of forwarded.
     */
    public static void fullScreen(Context actitivity, String mediaId, ThirdAdStatus state) {
        JMADConfiguration.getInstance()
                .channelKey(MtNetUtil.getInstance().getKey())
                .cyridorAppKey(JMLogin.getInstance().getAppkey())
                .cyridorAppSecret(JMLogin.getInstance().getSecret())
                .fullScreen(actitivity,
                        MtNetUtil.getInstance().getAccountID(),
                        mediaId,
                        new JMADConfiguration.OnAdStatus() {
                            @Override
                            public void onAdStatus(String status) {
                                if (state != null) {
                                    state.onAdStatus(status);
                                }
                            }

                            @Override
                            public void onAdClosed(String status) {
                                if (state != null) {
                                    state.onAdClosed(status);
                                }
                            }
                        });
    }

    /**
     * Same credentials and null handling as fullScreen, but the ad is started through
     * fullScreenReward.
     */
    public static void reward(Context activity, String mediaId, ThirdAdStatus state) {
        JMADConfiguration.getInstance()
                .channelKey(MtNetUtil.getInstance().getKey())
                .cyridorAppKey(JMLogin.getInstance().getAppkey())
                .cyridorAppSecret(JMLogin.getInstance().getSecret())
                .fullScreenReward(activity,
                        MtNetUtil.getInstance().getAccountID(),
                        mediaId,
                        new JMADConfiguration.OnAdStatus() {
                            @Override
                            public void onAdStatus(String status) {
                                if (state != null) {
                                    state.onAdStatus(status);
                                }
                            }

                            @Override
                            public void onAdClosed(String status) {
                                if (state != null) {
                                    state.onAdClosed(status);
                                }
                            }
                        });
    }

    /**
     * Unlike the other two entry points, no account ID is sent and no status callback is attached;
     * extra goes straight to interact.
     */
    public static void interaction(Context activity, String mediaId, String extra) {
        JMADConfiguration.getInstance()
                .channelKey(MtNetUtil.getInstance().getKey())
                .cyridorAppKey(JMLogin.getInstance().getAppkey())
                .cyridorAppSecret(JMLogin.getInstance().getSecret())
                .interact(activity, mediaId, extra);
    }

    /**
     * Both methods get the status string from JMADConfiguration.OnAdStatus as it was received,
     * with no mapping in between.
     */
    public interface ThirdAdStatus {
        /**
         * 广告平台播放状态
         *
         * @param status 状态
         */
        void onAdStatus(String status);

        /**
         * 广告播放关闭
         *
         * @param status 状态
         */
        void onAdClosed(String status);
    }
}
