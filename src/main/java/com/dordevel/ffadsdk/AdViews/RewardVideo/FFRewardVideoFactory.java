/*
 * Turns one configured item into a concrete reward-video adapter. getAd picks a class name from
 * the item's ad type and, for type 1, from the union's sn string, then createRewardVideoAd loads
 * that class by name and calls its six-argument constructor reflectively. Every unmatched case and
 * every reflection failure ends in null, so callers must handle a missing adapter.
 */
package com.dordevel.ffadsdk.AdViews.RewardVideo;

import android.content.Context;

import com.dordevel.ffadsdk.Common.Util.FFAdLogger;
import com.dordevel.ffadsdk.FFCore.Model.FFItemDataModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

class FFRewardVideoFactory {

    /**
     * Every adapter class name is this package plus a simple class name, so the adapters must stay
     * in this package under these exact names.
     */
    private static String REWARDVIDEO_PACKAGE = "com.dordevel.ffadsdk.AdViews.RewardVideo.ad";

    private static FFRewardVideoAd createRewardVideoAd(String className, Context context, int curIndex, String appId, String adId, FFItemDataModel item, FFRewardVideoListener adListener) {
        Class cls= null;
        try {
            // Loading by name means an adapter class absent at runtime gives
            // ClassNotFoundException, which is logged below, rather than a link error.
            cls = Class.forName(className);
            // Each adapter needs a public constructor with exactly this parameter order, which
            // differs from getAd's order: context, index, appId, adId, item, listener.
            Constructor constructor = cls.getConstructor(Context.class, Integer.TYPE, String.class,String.class,FFItemDataModel.class,FFRewardVideoListener.class);
            return (FFRewardVideoAd) constructor.newInstance(context, curIndex, appId, adId, item, adListener);
        } catch (ClassNotFoundException e) {
            // All five reflection failures are only logged as warnings and fall through to return
            // null.
            FFAdLogger.w(e.getMessage());
        } catch (NoSuchMethodException e) {
            FFAdLogger.w(e.getMessage());
        } catch (IllegalAccessException e) {
            FFAdLogger.w(e.getMessage());
        } catch (InstantiationException e) {
            FFAdLogger.w(e.getMessage());
        } catch (InvocationTargetException e) {
            FFAdLogger.w(e.getMessage());
        }
        return null;
    }

    public static FFRewardVideoAd getAd(Context context,String appId, String adId, FFItemDataModel item, int curIndex, FFRewardVideoListener adListener){

        // Ad types 0 and 2 share the brand adapter, type 1 is resolved by union sn, and any other
        // type returns null; for example type 1 with sn "UNION_QQ" loads the FFRewardVideoGdtAd
        // class.
        switch (item.getAdType()) {

            case 0:
            case 2:
                return createRewardVideoAd(REWARDVIDEO_PACKAGE + ".FFRewardVideoBrandAd", context, curIndex, appId, adId, item, adListener);

            case 1:
                switch (item.getUnion().getSn()) {
                    case "UNION_TOUTIAO":
                        return createRewardVideoAd(REWARDVIDEO_PACKAGE + ".FFRewardVideoCsjAd", context, curIndex, appId, adId, item, adListener);
                    case "UNION_BAIDU":
                        return createRewardVideoAd(REWARDVIDEO_PACKAGE + ".FFRewardVideoBaiduAd", context, curIndex, appId, adId, item, adListener);
                    case "UNION_KSAD":
                        return createRewardVideoAd(REWARDVIDEO_PACKAGE + ".FFRewardVideoKsAd", context, curIndex, appId, adId, item, adListener);
                    case "UNION_MI":
                        return createRewardVideoAd(REWARDVIDEO_PACKAGE + ".FFRewardVideoXiaomiAd", context, curIndex, appId, adId, item, adListener);
                    case "UNION_QQ":
                        return createRewardVideoAd(REWARDVIDEO_PACKAGE + ".FFRewardVideoGdtAd", context, curIndex, appId, adId, item, adListener);
                    case "UNION_SIGMOB":
                        return createRewardVideoAd(REWARDVIDEO_PACKAGE + ".FFRewardVideoSMobAd", context, curIndex, appId, adId, item, adListener);
                    case "UNION_UNITYAD":
                        return createRewardVideoAd(REWARDVIDEO_PACKAGE + ".FFRewardVideoUnityAd", context, curIndex, appId, adId, item, adListener);
                    case "UNION_INMOBI":
                        return createRewardVideoAd(REWARDVIDEO_PACKAGE + ".FFRewardVideoInmobiAd", context, curIndex, appId, adId, item, adListener);
                    case "UNION_HUAWEI":
                        return createRewardVideoAd(REWARDVIDEO_PACKAGE + ".FFRewardVideoHuaweiAd", context, curIndex, appId, adId, item, adListener);
                    case "UNION_MOBVISTA":
                        return createRewardVideoAd(REWARDVIDEO_PACKAGE + ".FFRewardVideoMvistaAd", context, curIndex, appId, adId, item, adListener);
                    // An unrecognised union sn gives null without any log.
                    default:
                        return null;
                }
        }

        return null;
    }

}
