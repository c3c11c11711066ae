// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.FFCore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.dordevel.ffadsdk.FFCore.Model.FFItemDataModel;

/**
 * Controller for one request of a placement. The stand-in has no ad server, so a request gets no
 * items and always ends in errHandler with FFAdError.NO_AD, posted on the main looper.
 */
public abstract class FFAdCtrl {
    protected Context context;
    protected String adType;
    protected boolean autoShow;
    protected ViewGroup container;
    protected String appId;
    protected String adId;
    protected FFBaseAd curAdItem;
    protected int curIndex;

    public FFAdCtrl(Context context, String adType, boolean autoShow, ViewGroup container) {
        this.context = context;
        this.adType = adType;
        this.autoShow = autoShow;
        this.container = container;
    }

    public void requestAd(String appId, String adId) {
        this.appId = appId;
        this.adId = adId;
        new Handler(Looper.getMainLooper()).post(() -> errHandler(new FFAdError(FFAdError.NO_AD, "no ad")));
    }

    /** Builds the ad object for one item of the placement. */
    protected abstract FFBaseAd getCurlAdItem(FFItemDataModel item);

    protected void destroy() {
        if (curAdItem != null) {
            curAdItem.destroy();
            curAdItem = null;
        }
    }

    protected void errHandler(FFAdError adError) {
    }
}
