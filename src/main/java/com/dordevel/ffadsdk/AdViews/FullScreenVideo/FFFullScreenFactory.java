/*
 * Builds the full-screen video ad object for one ad item. It picks an implementation class name
 * from the item's ad type and, for type 1, from its union sn, then instantiates that class by
 * reflection from the ".ad" subpackage. When no class matches or reflection fails, callers get
 * null rather than an exception, so every result needs a null check.
 */
package com.dordevel.ffadsdk.AdViews.FullScreenVideo;

import android.content.Context;

import com.dordevel.ffadsdk.Common.Util.FFAdLogger;
import com.dordevel.ffadsdk.FFCore.Model.FFItemDataModel;

import java.lang.reflect.InvocationTargetException;

public class FFFullScreenFactory {

    /**
     * This prefix is joined with "." and a simple class name to form the fully qualified name that
     * Class.forName looks up.
     */
    private static String FULLSCREEN_PACKAGE = "com.dordevel.ffadsdk.AdViews.FullScreenVideo.ad";

    /**
     * The target class needs a reachable constructor taking exactly (Context, int, String, String,
     * FFItemDataModel, FFFullScreenListener) in that order. requestNum is passed second here,
     * which differs from getAd's parameter order.
     */
    private static FFFullScreenAd createFullScreenAd(String className, Context context, int requestNum,String placementId,
                                             String channelId, FFItemDataModel adData, FFFullScreenListener listener){
        try {
            return (FFFullScreenAd) Class.forName(className)
                    .getConstructor(
                            Context.class, int.class, String.class, String.class,FFItemDataModel.class, FFFullScreenListener.class)
                    .newInstance(context, requestNum, placementId, channelId, adData, listener);
        } catch (ClassNotFoundException e) {
            // Each reflection failure is only logged as a warning, and execution then falls
            // through to return null.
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

    /**
     * Picks the full screen video implementation by ad type and union channel and creates it by reflection.
     */
    public static FFFullScreenAd getAd(Context context, String placementId, String channelId,
                               FFItemDataModel fullScreenAd, int requestNum,
                               FFFullScreenListener listener){
        // Types 0 and 2 share the brand implementation. For example, type 2 resolves to
        // com.dordevel.ffadsdk.AdViews.FullScreenVideo.ad.FFFullScreenBrandAd.
        switch (fullScreenAd.getAdType()){
            case 0:
            case 2:
                return createFullScreenAd(FULLSCREEN_PACKAGE+".FFFullScreenBrandAd",
                        context,requestNum,placementId,channelId,fullScreenAd,listener);
            case 1:
                // Two pairs of sn values each share one class. An sn not listed here, or any ad
                // type other than 0, 1 or 2, reaches the final return null.
                switch (fullScreenAd.getUnion().getSn()){
                    case "UNION_TOUTIAO":
                    case "UNION_BAIDU":
                        return createFullScreenAd(FULLSCREEN_PACKAGE+".FFFullScreenCsjAd",
                                context,requestNum,placementId,channelId,fullScreenAd,listener);
                    case "UNION_KSAD":
                        return createFullScreenAd(FULLSCREEN_PACKAGE+".FFFullScreenKsAd",
                                context,requestNum,placementId,channelId,fullScreenAd,listener);
                    case "UNION_SIGMOB":
                        return createFullScreenAd(FULLSCREEN_PACKAGE+".FFFullScreenSMobAd",
                                context,requestNum,placementId,channelId,fullScreenAd,listener);
                    case "UNION_QQ":
                    case "UNION_MOBVISTA":
                        return createFullScreenAd(FULLSCREEN_PACKAGE+".FFFullScreenMovistaAd",
                                context,requestNum,placementId,channelId,fullScreenAd,listener);
                }
        }
        return null;
    }
}
