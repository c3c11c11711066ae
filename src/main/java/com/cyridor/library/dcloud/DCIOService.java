package com.cyridor.library.dcloud;

import android.content.Context;

/**
 * 互动云服务: runs the start-up flow of DCIOServiceControl between start and stop.
 */
public class DCIOService {
    private DCIOServiceControl control = null;

    public void start(Context context) {
        if (null == control) {
            control = new DCIOServiceControl();
            control.init(context);
        }
    }

    public void stop() {
        if (null != control) {
            control.destroy();
            control = null;
        }
    }
}
