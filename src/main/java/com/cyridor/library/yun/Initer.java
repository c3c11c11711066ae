/*
 * Shuts down the library's runtime services in one call: it stops GPS, closes the keep-alive
 * socket through AppProfile, then releases the speech helper, cloud core and channel manager in
 * that order.
 */
package com.cyridor.library.yun;

import android.content.Context;

import com.cyridor.library.gps.Gps;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.yun.channel.ChannelManager;

import org.cyridor.hello.cloudcore.DCApplication;
import org.cyridor.hello.util.BaiduSpeecherUtil;

public final class Initer {
    public static void exit(Context context) {
        JMLog.i("initer exit");
        Gps.getInstance().stop();
        AppProfile.getInstance().stopAlive();
        BaiduSpeecherUtil.getInstance().release();
        DCApplication.deInitDCloud();
        ChannelManager.destory();
    }
}
