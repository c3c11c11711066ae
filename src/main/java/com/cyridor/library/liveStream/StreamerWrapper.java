/*
 * Holds one process-wide active streamer, which starts as the RTMP streamer and can be swapped for
 * the radio one. A switch releases the old streamer, unhooks its listener and attaches the stored
 * status listener to the new one, so a listener set here follows every switch. switchAndGoTo
 * switches and then creates, resumes or pauses the new streamer. resume and stop tie playback to a
 * named screen lifecycle, and stop acts only for the lifecycle that last resumed.
 */
package com.cyridor.library.liveStream;

import android.content.Context;

import com.cyridor.library.StringUtils;
import com.cyridor.library.liveStream.radio.RadioStreamSimu;
import com.cyridor.library.liveStream.rtmp.QnRtmp;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.yun.PersistenceProfile;

import org.cyridor.hello.MtApplication;

public class StreamerWrapper {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile StreamerWrapper instance = null;
    public int currType = TYPE_RTMP;
    public static final int TYPE_RTMP=0;
    public static final int TYPE_RADIO=1;

    public static final String CURR_ACTIVITY_CHAT = "chat";
    public static final String CURR_ACTIVITY_STREAM = "rtmp";
    public static final String CURR_ACTIVITY_RADIO = "radio";

    private ILiveStreamer streamer;
    private ILiveStreamer.StatusListener listener;

    private boolean needResume = false;
    private boolean needRestoreRtmp = true;

    private String requestLifeCycle;

    private StreamerWrapper(){
        streamer = QnRtmp.getInstance();
        needResume = false;
        needRestoreRtmp = true;
    }

    public static StreamerWrapper getInstance(){
        if (instance==null){
            synchronized (StreamerWrapper.class){
                if (instance==null){
                    instance = new StreamerWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * A type other than the two constants leaves the streamer, its listener and currType
     * unchanged. The outgoing streamer is released and unhooked before the swap, so it can no
     * longer fire events into the shared listener.
     */
    public void switchStreamer(int type){
        if (type==TYPE_RADIO){
            streamer.release();
            streamer.setOnStatusListener(null);
            streamer = RadioStreamSimu.getInstance();
            RadioStreamSimu.getInstance().initListener(false);
            currType = type;
            streamer.setOnStatusListener(listener);
        }else if (type==TYPE_RTMP){
            streamer.release();
            streamer.setOnStatusListener(null);
            RadioStreamSimu.getInstance().initListener(true);
            streamer = QnRtmp.getInstance();
            currType = type;
            streamer.setOnStatusListener(listener);
        }
    }

    public int getCurrType(){
        return currType;
    }

    public ILiveStreamer getStreamer() {
        return streamer;
    }

    public void switchAndGoTo(Context cxt,int type,String url){
        // Nothing is switched when the context is null or the URL is empty.
        if (cxt==null || StringUtils.isEmpty(url)){
            return;
        }
        switchStreamer(type);
        if (type == StreamerWrapper.TYPE_RADIO) {
            streamer.create(cxt,url);
        }else if (type==StreamerWrapper.TYPE_RTMP){
            // For RTMP the stored value picks the action: "1" resumes, "0" pauses, and any other
            // value, null included, creates a fresh stream from the URL.
            String playingStatus = PersistenceProfile.getInstance().getRtmp(MtApplication.getInstance());
            if ("1".equals(playingStatus)) {
                streamer.resume();
            } else if ("0".equals(playingStatus)) {
                streamer.pause();
            } else {
                streamer.create(cxt, url);
            }
        }
    }

    /**
     * The listener is stored even when no streamer exists, so a later switch can attach it;
     * passing null detaches it from the current streamer.
     */
    public void setOnStatusListener(ILiveStreamer.StatusListener listener) {
        this.listener = listener;
        if (streamer!=null){
            if (listener==null){
                streamer.setOnStatusListener(null);
            }else {
                streamer.setOnStatusListener(listener);
            }
        }
    }

    public void setNeedResume(boolean needResume) {
        this.needResume = needResume;
    }

    public boolean isNeedResume() {
        return needResume;
    }

    /**
     * The caller becomes the lifecycle that owns playback; it is recorded after the log, so the
     * log shows the previous owner.
     */
    public void resume(String cycle) {

        JMLog.d(cycle + " onResume curr " + this.requestLifeCycle);
        streamer.resume();
        this.requestLifeCycle = cycle;

    }

    /**
     * Pauses only when the caller is the lifecycle that last called resume and that lifecycle is
     * the chat one. For example, after chat resumed, a stop from the radio screen does nothing.
     */
    public void stop(String cycle) {
        JMLog.d(cycle + " onPause curr " + this.requestLifeCycle);
        if (cycle.equals(this.requestLifeCycle)) {
            if (CURR_ACTIVITY_CHAT.equals(requestLifeCycle)) {
                if (streamer.pause()) {
                    needRestoreRtmp = true;
                }
            }
        }
    }
}
