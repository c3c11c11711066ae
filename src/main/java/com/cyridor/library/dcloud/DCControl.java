/*
 * Owns at most one DCIOService: init creates and starts it only while none is held, and destroy
 * stops and drops it so a later init starts anew.
 */
package com.cyridor.library.dcloud;

import android.content.Context;

public class DCControl {

    private DCIOService dcioService = null;
    private static Context context = null;

    public DCControl(Context ct) {
        DCControl.context = ct;
    }

    public void init(  ) {
        if (null == dcioService) {
            dcioService = new DCIOService();
            dcioService.start(context);
        }
    }

    public void destroy() {
        if(null != dcioService) {
            dcioService.stop();
            dcioService = null;
        }
    }
}
