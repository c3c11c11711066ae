// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.Common.Util.AdClick;

import android.content.Context;

import com.dordevel.ffadsdk.Common.Model.FFAdClickModel;

public final class FFAdClickMgr {
    private static final FFAdClickMgr INSTANCE = new FFAdClickMgr();

    private FFAdClickMgr() {}

    public static FFAdClickMgr getInstance() {
        return INSTANCE;
    }

    /** Opening a brand ad's landing page or download belongs to the ad service; the stand-in has none to open. */
    public void click(Context context, FFAdClickModel model, FFAdClickListener listener) {
    }
}
