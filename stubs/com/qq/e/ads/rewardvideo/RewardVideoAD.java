// Stand-in for the Tencent GDT ad SDK com.qq.e (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

/** Reward video loader. No ad is ever available: loadAD answers through onError on the main looper. */
public class RewardVideoAD {
    /** Error code loadAD reports: no ad to fill the request. */
    private static final int NO_AD = 5004;

    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(new AdError(NO_AD, "no ad")));
    }

    /** Nothing was loaded, so there is nothing to show. */
    public void showAD() {
    }

    public boolean hasShown() {
        return false;
    }

    /** No ad was loaded, so it has already expired. */
    public long getExpireTimestamp() {
        return 0;
    }
}
