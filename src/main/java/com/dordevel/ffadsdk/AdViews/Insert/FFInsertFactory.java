/*
 * Builds the insert ad object for one ad item. It picks an implementation class under the ".ad"
 * subpackage from the item's ad type and, for type 1, from its union sn, then instantiates it by
 * reflection through a fixed six-argument constructor. A null result means no class matched or
 * reflection failed, so callers have to check it.
 */
package com.dordevel.ffadsdk.AdViews.Insert;

import android.content.Context;

import com.dordevel.ffadsdk.Common.Util.FFAdLogger;
import com.dordevel.ffadsdk.FFCore.Model.FFItemDataModel;

import java.lang.reflect.InvocationTargetException;

public class FFInsertFactory {
    private static String INSERT_PACKAGE = "com.dordevel.ffadsdk.AdViews.Insert.ad";

    /**
     * The target class must have a constructor taking (Context, int, String, String,
     * FFItemDataModel, FFInsertListener) in that order. Any reflection failure is logged as a
     * warning and turned into null.
     */
    private static FFInsertAd createInsertAd(String className, Context context, int requestNum,String placementId,
                                      String channelId, FFItemDataModel adData, FFInsertListener listener){
        try {
            return (FFInsertAd) Class.forName(className)
                    .getConstructor(
                            Context.class, int.class, String.class, String.class, FFItemDataModel.class, FFInsertListener.class)
                    .newInstance(context, requestNum, placementId, channelId, adData, listener);
        } catch (ClassNotFoundException e) {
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
     * Picks the insert ad implementation by ad type and union channel and creates it by reflection.
     */
    public static FFInsertAd getAd(Context context, String placementId, String channelId,
                                 FFItemDataModel insertAd, int requestNum,
                                 FFInsertListener listener){
        // Unlike the full-screen factory, type 2 has its own class here, built as
        // INSERT_PACKAGE+".FFInsertDspAd".
        switch (insertAd.getAdType()){
            case 0:
                return createInsertAd(INSERT_PACKAGE+".FFInsertBrandAd",
                        context,requestNum,placementId,channelId,insertAd,listener);
            case 1:
                // Each of the three listed sn values maps to its own class. An unmatched sn breaks
                // out to return null, as does any ad type other than 0, 1 or 2.
                switch (insertAd.getUnion().getSn()){
                    case "UNION_TOUTIAO":
                        return createInsertAd(INSERT_PACKAGE+".FFInsertCsjAd",
                                context,requestNum,placementId,channelId,insertAd,listener);
                    case "UNION_BAIDU":
                        return createInsertAd(INSERT_PACKAGE+".FFInsertBaiduAd",
                                context,requestNum,placementId,channelId,insertAd,listener);
                    case "UNION_QQ":
                        return createInsertAd(INSERT_PACKAGE+".FFInsertGdtAd",
                                context,requestNum,placementId,channelId,insertAd,listener);
                }
                break;
            case 2:
                return createInsertAd(INSERT_PACKAGE+".FFInsertDspAd",
                        context,requestNum,placementId,channelId,insertAd,listener);
        }
        return null;
    }
}
