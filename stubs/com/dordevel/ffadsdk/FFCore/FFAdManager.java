// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.FFCore;

import android.content.Context;

/** Base of a placement manager; holds its controller. */
public abstract class FFAdManager<T extends FFAdCtrl> {
    protected Context context;
    protected T adCtrl;

    public FFAdManager(Context context) {
        this.context = context;
    }
}
