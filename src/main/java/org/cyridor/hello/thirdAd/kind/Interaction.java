/*
 * Requests an interstitial ad from two ad SDKs at once and reports one click stat each time an ad
 * closes. showInteractionAd stores style and leagueID in shared fields, then loadInteractionAd
 * starts an FFInsertManager request and a TTAdNative interstitial load, and each shows its ad as
 * soon as it arrives. A click in either ad sets jumpEvent to 1. A close or dismiss calls
 * addAdClickStat, which takes that flag and posts the stat through AdNet on a network executor
 * thread. The context passed in must be an Activity, because both show paths cast it to one.
 */
package org.cyridor.hello.thirdAd.kind;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.dordevel.ffadsdk.AdViews.Insert.FFInsertListener;
import com.dordevel.ffadsdk.AdViews.Insert.FFInsertManager;

import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.thirdAd.JMADLog;
import org.cyridor.hello.thirdAd.net.AdNet;
import org.json.JSONException;
import org.json.JSONObject;

public class Interaction {
    private static final String TAG = "Interaction";
    /**
     * Lazily created shared instance; the constructor is public as well, so getInstance is not the
     * only way to get an object.
     */
    private static Interaction INSTANCE;
    private TTAdNative mTTAdNative;
    private final int clickEvent = 0;
    /**
     * Set to 1 by the click callback of either SDK, then read and reset to 0 by addAdClickStat
     * when the ad closes.
     */
    private int jumpEvent = 0;
    private final int downloadEvent = 0;
    private final int registerEvent = 0;
    private final int videoEvent = 0;
    /**
     * Read on the network thread when the stat is sent, so they hold the values from the latest
     * showInteractionAd call.
     */
    private String style;
    private String leagueID;

    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance.
     */
    public static synchronized Interaction getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Interaction();
        }
        return INSTANCE;
    }

    public Interaction() {
    }

    public void showInteractionAd(Context context, String style, String leagueID) {
        this.style = style;
        this.leagueID = leagueID;
        // This code id is only used for the TTAdNative slot; the FFInsertManager request uses its
        // own fixed ids.
        loadInteractionAd("919854656", context);
    }

    /**
     * 加载插屏广告
     */
    private void loadInteractionAd(String codeId, Context mContext) {
        // Kept in a local variable that the listener captures, so onAdReceived can show the same
        // manager that made the request.
        FFInsertManager insertManager = new FFInsertManager(mContext);
        insertManager.requestAd(mContext, "91", "491", new FFInsertListener() {
            @Override
            public void onAdFailedReceived(String errorMsg) {

            }

            @Override
            public void onAdReady() {

            }

            @Override
            public void onAdReceived() {
                // Shows the ad right away on receipt; this throws if the context is not an
                // Activity.
                insertManager.showAd((Activity) mContext);
            }

            @Override
            public void onAdClicked() {
                jumpEvent = 1;
            }

            @Override
            public void onAdDisplayed() {

            }

            @Override
            public void onAdClosed() {
                // A close counts as the end of the ad, so the stat is sent here with whatever
                // jumpEvent a click has set.
                addAdClickStat();
            }
        });
        // Slot for the TT interstitial with deep links allowed and a 900 by 600 image size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(900, 600)
                .build();

        // A new TTAdNative is created on every load and replaces the one held in the field.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        mTTAdNative.loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onInteractionAdLoad(TTInteractionAd ad) {
                ad.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        Log.d(TAG, "被点击");
                        jumpEvent = 1;
                    }
                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "被展示");
                    }

                    @Override
                    public void onAdDismiss() {
                        Log.d(TAG, "插屏广告消失");
                        addAdClickStat();
                    }
                });

                // 4: download-type ad
                if (ad.getInteractionType() == 4) {
                    // The download listener only logs each stage; none of these stages changes the
                    // reported stat.
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            JMADLog.d("点击开始下载");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            JMADLog.d("下载中");
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            JMADLog.d("下载暂停");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            JMADLog.d("下载失败");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            JMADLog.d("下载完成");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            JMADLog.d("安装完成");
                        }
                    });
                }

                // Called after the listeners are attached, so the click, dismiss and download
                // callbacks are in place before the ad shows.
                ad.showInteractionAd((Activity) mContext);
            }
        });
    }

    private void addAdClickStat() {
        // Copies and resets the flag on the calling thread before the handoff, so the next ad
        // starts at 0. A click then a close sends "1"; a close with no click sends "0".
        final int jump = jumpEvent;
        jumpEvent = 0;
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // Sends "csj" as the type, with clickEvent and the download, register and video
                // events fixed at "0" and extra and advUrl empty. An empty leagueID is left out of
                // the request by AdNet.
                JsonUtils.Result result = AdNet.addAdClickStat("", style, "", leagueID, "csj", "0", "" + jump, "0", "0", "0");
                JMADLog.d("run: " + result.code);
                JMADLog.d("run: " + result.msg);

                // Only on code "0" is msg parsed as JSON; the id it may carry is logged and not
                // kept.
                if (result.code.equals("0")) {
                    String id;
                    String json = result.msg;
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(json);
                        if (jsonObject.has("id")) {
                            id = jsonObject.getString("id");
                            JMADLog.d("run: " + id);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
