/*
 * Runs two ad flows: a reward video and a full-screen video, each built on the SDK manager
 * classes. Each flow waits for its video to be cached, then posts showAd to the main thread.
 * Playback events are forwarded as status strings to the OnAdStatus listener held by
 * JMADConfiguration. setParam fills the request fields, loadRewardAd reads them into its slot, and
 * addAdClickStat takes and clears them before sending on the network executor. So callers run
 * setParam, then a load, and the callbacks report back later.
 */
package org.cyridor.hello.thirdAd.kind;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dordevel.ffadsdk.AdViews.FullScreenVideo.FFFullScreenListener;
import com.dordevel.ffadsdk.AdViews.FullScreenVideo.FFFullScreenManager;
import com.dordevel.ffadsdk.AdViews.FullScreenVideo.FFFullScreenVideoAd;
import com.dordevel.ffadsdk.AdViews.RewardVideo.FFAdSlot;
import com.dordevel.ffadsdk.AdViews.RewardVideo.FFRewardVideoListener;
import com.dordevel.ffadsdk.AdViews.RewardVideo.FFRewardVideoManager;
import com.dordevel.ffadsdk.Common.Util.FFAdiTools;

import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.thirdAd.JMADConfiguration;
import org.cyridor.hello.thirdAd.JMADLog;
import org.cyridor.hello.thirdAd.net.AdNet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared holder for per-request ad parameters set through setParam. addAdClickStat clears them
 * when it queues the upload, so setParam must run before each request.
 */
public class FullScreenVideo {
    /**
     * Sent as the reward slot's media extra and in both stats requests.
     */
    private String extra = "";

    /**
     * clickEvent becomes 1 on a bar click, jumpEvent 1 on skip, and videoEvent 2 on completion.
     * addAdClickStat resets all three.
     */
    private int clickEvent = 0;
    private int jumpEvent = 0;
    private final int downloadEvent = 0;
    private final int registerEvent = 0;
    private int videoEvent = 0;
    private static final String TAG = "FullScreenVideo";

    /**
     * Created lazily under the class lock. The public constructor can still make separate
     * instances with their own state.
     */
    private static FullScreenVideo INSTANCE;
    private String style = "";
    private String rewardName = "";
    private String rewardAmount = "";
    private String leagueID = "";

    public FullScreenVideo() {
    }

    public static synchronized FullScreenVideo getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FullScreenVideo();
        }
        return INSTANCE;
    }

    public void loadAdHorizontal(Context context) {
        loadAd("919854746", 2, context);
    }

    public void loadReward(Context context) {
        loadRewardAd("919854623", context);
    }

    /**
     * Only keys that are present overwrite a field; others keep their value. For example,
     * {"reward_amount":"5"} changes only rewardAmount. Invalid JSON throws before any assignment,
     * so nothing changes.
     */
    public void setParam(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject.has("reward_name"))
                rewardName = jsonObject.getString("reward_name");
            if (jsonObject.has("reward_amount"))
                rewardAmount = jsonObject.getString("reward_amount");
            if (jsonObject.has("extra"))
                extra = jsonObject.getString("extra");
            if (jsonObject.has("style"))
                style = jsonObject.getString("style");
            if (jsonObject.has("leagueID"))
                leagueID = jsonObject.getString("leagueID");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null, empty or non-numeric input yields 0. "5" gives 5, and "abc" gives 0 after the stack
     * trace is printed.
     */
    private int strToInt(String intStr) {
        int result = 0;
        if (intStr != null) {
            try {
                result = Integer.parseInt(intStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Reads the current request fields. An empty rewardName uses a default name, and rewardAmount
     * passes through strToInt.
     */
    private void loadRewardAd(String id, final Context activity) {
        final FFRewardVideoManager rewardVideoManager = new FFRewardVideoManager(activity);
        rewardVideoManager.requestAd(activity, "91", "406", new FFAdSlot.Builder()
                .setSupportDeepLink(true)
                .setUserID(JMADConfiguration.getInstance().getAccountId())
                .setRewardName(TextUtils.isEmpty(rewardName) ? "互助金" : rewardName) //奖励的名称
                .setRewardAmount(strToInt(rewardAmount))   //奖励的数量
                .setImageAcceptedSize(FFAdiTools.getDeviceWidth(activity), FFAdiTools.getDeviceHeight(activity))
                .setMediaExtra(extra) //用户透传的信息
                .setOrientation(1) //1 竖屏 2横屏
                .build(), new FFRewardVideoListener() {
            @Override
            public void onADLoad() {
                JMADLog.d("激励视频数据响应成功");
            }

            @Override
            public void onVideoCached() {
                JMADLog.d("激励视频视频缓存成功");
                statusCb("RewardVideoAdLoad");
                // The show call is posted to the main thread. The context must be an Activity, or
                // the cast fails.
                AppExecutors.getInstance().mainThread().post(new Runnable() {
                    @Override
                    public void run() {
                        rewardVideoManager.showAd((Activity) activity);
                    }
                });
            }

            @Override
            public void onADShow() {
                JMADLog.d("激励视频视频展示");
                statusCb("AdShow");
            }

            @Override
            public void onADExpose() {
                JMADLog.d("激励视频发送曝光");
            }

            @Override
            public void onReward() {
                JMADLog.d("激励视频激励完成");
                statusCb("RewardVerify");
                // The reward flow sends stats only on reward, not on close. Its counters are
                // whatever earlier events left.
                addAdClickStat();
            }

            @Override
            public void onADClick() {
                JMADLog.d("激励视频视频点击");
                statusCb("AdVideoBarClick");
            }

            @Override
            public void onVideoComplete() {
                JMADLog.d("激励视频视频播放完毕");
                statusCb("VideoComplete");
            }

            @Override
            public void onADClose() {
                JMADLog.d("激励视频广告关闭");
                closeCb();
            }

            @Override
            public void onError(int code, String message) {
                JMADLog.d("激励视频发送错误" + message);
                statusCb("Error");
            }
        });


    }

    private void loadAd(String id, int orientation, final Context activity) {
        final FFFullScreenManager fullScreenManager = new FFFullScreenManager(activity);
        // A one-element array lets the cached callback read the listener assigned below. The
        // posted Runnable reads it when it runs, which is after that assignment if loadAd was
        // called on the main thread.
        final FFFullScreenVideoAd.ScreenVideoAdInteractionListener[] listener = new FFFullScreenVideoAd.ScreenVideoAdInteractionListener[1];
        fullScreenManager.requestAd(activity, "91", "492", new FFFullScreenListener() {
            @Override
            public void onError(int code, String message) {
                JMADLog.d(code + message);
                statusCb("Error");
            }

            @Override
            public void onFullScreenVideoAdLoad() {
                JMADLog.d("全屏视频数据响应成功,等待缓存");
            }

            @Override
            public void onFullScreenVideoCached() {
                JMADLog.d("全屏视频视频缓存成功,可以显示了");
                AppExecutors.getInstance().mainThread().post(new Runnable() {
                    @Override
                    public void run() {
                        fullScreenManager.showAd((Activity) activity, listener[0]);
                    }
                });
            }
        });
        listener[0] = new FFFullScreenVideoAd.ScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                JMADLog.d("全屏视频视频展示");
                statusCb("AdShow");
            }

            @Override
            public void onAdVideoBarClick() {
                JMADLog.d("全屏视频视频点击");
                // Reported by the stats call that follows the close.
                clickEvent = 1;
                statusCb("AdVideoBarClick");
            }

            @Override
            public void onAdClose() {
                JMADLog.d("全屏视频广告关闭");
                closeCb();
                // closeCb reports the close before the stats task is queued. The counters are
                // read when the task is queued.
                addAdClickStat();
            }

            @Override
            public void onVideoComplete() {
                JMADLog.d("全屏视频视频播放完毕");
                statusCb("VideoComplete");
                // Stays set until the close sends stats and resets it.
                videoEvent = 2;
            }

            @Override
            public void onSkippedVideo() {
                JMADLog.d("全屏视频视频播放跳过");
                statusCb("SkippedVideo");
                // The close callback sends jumpEvent 1 with its stats.
                jumpEvent = 1;
            }
        };
    }

    /**
     * Forwards the string only if a status listener is configured; otherwise it is dropped.
     */
    private void statusCb(String msg) {
        JMADConfiguration.OnAdStatus adStatus = JMADConfiguration.getInstance().getOnAdStatus();
        if (adStatus != null) {
            adStatus.onAdStatus(msg);
        }
    }

    /**
     * Reports closing through onAdClosed with the fixed value "AdClose".
     */
    private void closeCb() {
        JMADConfiguration.OnAdStatus adStatus = JMADConfiguration.getInstance().getOnAdStatus();
        if (adStatus != null) {
            adStatus.onAdClosed("AdClose");
        }
    }

    /**
     * Copies the fields into locals so the task sends values as of this call, unaffected by later
     * setParam or events. After a completed and closed video the counters sent are
     * "0","0","0","0","2".
     */
    private void addAdClickStat() {
        final String extra = this.extra;
        final String style = this.style;
        final String leagueID = this.leagueID;
        final String rewardAmount = this.rewardAmount;
        final String rewardName = this.rewardName;
        final int clickEvent = this.clickEvent;
        final int jumpEvent = this.jumpEvent;
        final int videoEvent = this.videoEvent;
        // Request parameters and event counters are cleared once captured for sending.
        this.clickEvent = 0;
        this.jumpEvent = 0;
        this.videoEvent = 0;
        this.extra = "";
        this.style = "";
        this.leagueID = "";
        this.rewardAmount = "";
        this.rewardName = "";
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = AdNet.simuCbToServer(rewardAmount, rewardName, extra);
                // "0" is success and "-1" is logged as a network error. Other codes log the
                // message, and the stats call is still made.
                if (!"0".equals(result.code)) {
                    if ("-1".equals(result.code)) {
                        JMADLog.e("网络异常");
                    } else {
                        JMADLog.e(result.msg + "");
                    }
                }


                JsonUtils.Result addresult = AdNet.addAdClickStat(extra, style, "", leagueID, "csj", clickEvent + "", jumpEvent + "", downloadEvent + "", registerEvent + "", videoEvent + "");
                Log.d(TAG, "run: " + addresult.code);
                Log.d(TAG, "run: " + addresult.msg);

                // The returned id is only logged here, not kept.
                if (addresult.code.equals("0")) {
                    String msg = addresult.msg;
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        if (jsonObject.has("id")) {
                            Log.d(TAG, "run: " + jsonObject.getString("id"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }
}
