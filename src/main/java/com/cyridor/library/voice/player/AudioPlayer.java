package com.cyridor.library.voice.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.cyridor.library.log.MtLogUtil;
import com.cyridor.library.voice.recorder.MtVoiceMsgInfo;

import java.util.ArrayList;

/**
 * Plays queued voice messages. A background thread checks the queue every 2 seconds and plays the
 * first URL of the head item. The MediaPlayer and the audio focus state are static, so every
 * instance shares them.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * Queue cap. When setVoiceList adds an 11th item, the oldest is removed first.
     */
    private static final int MAX_VOICE_LIST_COUNT = 10;
    static private MediaPlayer mediaPlayer ;
    static private AudioManager am;
    private AudioPlayerCallback callback;
    private ArrayList<MtVoiceMsgInfo> voiceList;
    private VoiceThread voiceThread = null;
    private boolean isRunning = false;
    private boolean isPrepared = false;

    static private AudioManager.OnAudioFocusChangeListener afChangeListener;
    static private boolean isGainFocus = false;
    public AudioPlayer(AudioPlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置队列数据
     * @param mMtVoiceMsgInfo
     */
    public synchronized void setVoiceList(MtVoiceMsgInfo mMtVoiceMsgInfo){
        if(voiceList == null)
            voiceList = new ArrayList<MtVoiceMsgInfo>();
        // 满10条时移除最早的一条
        if(MAX_VOICE_LIST_COUNT == voiceList.size()){
            voiceList.remove(0);
        }
        voiceList.add(mMtVoiceMsgInfo);
    }

    /**
     * 获取队列第一条数据
     * @return MtVoiceMsgInfo
     */
    public synchronized MtVoiceMsgInfo getVoiceMsg(){
        MtVoiceMsgInfo mtVoiceMsgInfo = null;
        if(voiceList != null && !voiceList.isEmpty()){
            mtVoiceMsgInfo = voiceList.get(0);
            voiceList.remove(0);
        }
        return mtVoiceMsgInfo;
    }

    /**
     * 监听队列，播放文件
     */
    public void startLoop() {
        this.isRunning = true;
        if(voiceThread == null){
            voiceThread = new VoiceThread();
            voiceThread.start();
        }
        else if(!voiceThread.isAlive()){
            voiceThread = new VoiceThread();
            voiceThread.start();
        }
    }

    /**
     * Clears and drops the queue; setVoiceList creates a new one on the next add. The loop thread
     * leaves its while loop at the next check of isRunning, which is at most about 2 seconds away.
     */
    public synchronized void stopLoop() {
        this.isRunning = false;
        if(voiceList != null){
            voiceList.clear();
            voiceList = null;
        }
    }

    private class VoiceThread extends Thread{
        public void run() {
            //获取队列数据
            try {
                while(isRunning){
                    String amrUrl = null;
                    boolean hasItem = false;
                    synchronized (AudioPlayer.this){
                        if(voiceList != null && !voiceList.isEmpty()){
                            // The head item is only read here, not removed; removal happens through
                            // getVoiceMsg. The first entry of voiceURL must exist.
                            amrUrl = voiceList.get(0).getVoiceURL().get(0).getUrl();
                            hasItem = true;
                        }
                    }
                    if(hasItem){
                        MtLogUtil.i("voice url: " + amrUrl);
                        // Once prepared, each pass asks the callback again and starts the player
                        // only if it returns true, rather than preparing again.
                        if(isPrepared){
                            if(callback.onPrepared(true))
                                mediaPlayer.start();
                        }
                        else{
                            startPlayAudio(amrUrl);
                        }
                    }
                    Thread.sleep(2000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        // Stops the loop from preparing the same source again. Playback starts only when the
        // callback agrees.
        isPrepared = true;
        if(callback!=null){
            if(callback.onPrepared(true))
                mediaPlayer.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Clearing the flag makes the next loop pass prepare the head URL from scratch, because
        // stopPlayAudio releases the player.
        isPrepared = false;
        MtLogUtil.i("play audio complete");
        stopPlayAudio();
    }

    private void startPlayAudio(String url) {
        try {
            // The old player is released and set to null, so the null check below always builds a
            // fresh one.
            stopPlayAudio();
            if(mediaPlayer==null)
                mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setDataSource(url);
            // prepare() blocks the loop thread until the source is ready or throws.
            mediaPlayer.prepare();
        } catch (Exception e) {
            MtLogUtil.i("play audio exception: " + e.toString());
            e.printStackTrace();
            stopPlayAudio();
            // Failure is reported as false; the callback's return value is not used here.
            callback.onPrepared(false);
        }
    }

    /**
     * Static synchronized, so it locks the class, not the instance lock used by the queue methods.
     * Order is stop, reset, release; afterwards mediaPlayer is null.
     */
    static private synchronized void stopPlayAudio() {
        if(mediaPlayer!=null){
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests focus only once. The flag is set without checking the result of requestAudioFocus,
     * so this returns true after the first call.
     */
    private static boolean gainFocus(Context mContext) {
        if(!isGainFocus){
            am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
            afChangeListener = new MtAudioFocusListener();
            am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            isGainFocus = true;
            MtLogUtil.i("gain focus");
        }
        return isGainFocus;
    }

    /**
     * Abandons focus only if gainFocus set the flag.
     */
    private static void releaseFocusListener() {
        if(isGainFocus && am!=null){
            am.abandonAudioFocus(afChangeListener);
            isGainFocus =false;
            MtLogUtil.i("release focus");
        }
    }

    private static class MtAudioFocusListener implements AudioManager.OnAudioFocusChangeListener{
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
// 低音量 临时失去AudioFocus，并允许与新播放多媒体的应用混音
                    MtLogUtil.i("gain AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
// 暂时失去AudioFocus
                    break;
                // Abandons focus here without clearing isGainFocus, so gainFocus will not request
                // it again.
                case AudioManager.AUDIOFOCUS_LOSS:
// 完全失去AudioFocus
                    am.abandonAudioFocus(afChangeListener);
                    MtLogUtil.i("gain AUDIOFOCUS_LOSS");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
// 获得AudioFocus
                    break;
            }
        }
    };

}
