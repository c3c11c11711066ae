/*
 * Coordinates text-to-speech, audio file playback, recording and short tip sounds through one
 * lazily created singleton. Speech requests go to BaiduSpeecherUtil tagged with their source. The
 * engine's completion and error callbacks, along with stop, pause and resume, are fanned out to
 * the registered TTSListener objects. The isRecording and isPlaying flags gate ttsText and
 * playTip, which are dropped while either flag is set. previousPlayingId tracks the last tip sound
 * so each new tip stops the one before.
 */
package org.cyridor.hello.util;

import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.voice.Player;
import com.cyridor.library.voice.Recorder;
import com.cyridor.library.voice.SoundPlayUtils;

import java.util.ArrayList;
import java.util.List;

import org.cyridor.hello.util.baiduspeecher.listener.CompleteListener;

public class VoiceManager {

    public static final String WEB_FROM_COMMAND_SOCKET = "co_so";
    public static final String WEB_FROM_CHAT_SOCKET = "ch_so";

    /**
     * These tags are passed through to the engine and to listeners; ttsText treats only
     * TTS_FROM_RADIO specially.
     */
    public static final String TTS_FROM_WEB = "web";
    /** 电台TTS */
    public static final String TTS_FROM_RADIO = "rad";
    /** 设备状态TTS */
    public static final String TTS_FROM_DEVICE_STATUS_CHANGE = "sta";
    /** 用户操作引起的TTS */
    public static final String TTS_FROM_USER_ACTION = "usr";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private volatile static VoiceManager instance;
    /**
     * Plain ArrayList: duplicates are kept and notified twice, remove drops only the first match,
     * and callbacks must not add or remove listeners while the loops iterate it.
     */
    private List<TTSListener> ttsListener = new ArrayList<TTSListener>();
    private boolean isRecording;
    private boolean isPlaying;

    /**
     * Tag of the most recent accepted ttsText request; stop, pause and resume report it, and it is
     * never cleared.
     */
    private String currTag = null;

    private VoiceManager() {
        // completeListener is a field initializer, so it is already assigned before the
        // constructor body runs init and registers it.
        init();
    }

    private void init(){

        BaiduSpeecherUtil.getInstance().setCompleteListener(completeListener);
    }

    public interface TTSListener{
        void onTtsComplete(String tag);
        void onTtsError(String tag);
        void onStop(String tag);
        void onPause(String tag);
        void onResume(String tag);
    }

    public static VoiceManager getInstance() {
        if (instance == null) {
            synchronized (VoiceManager.class) {
                if (instance == null) {
                    instance = new VoiceManager();
                }
            }
        }
        return instance;
    }

    public void addTtsListener(TTSListener listener){
        ttsListener.add(listener);
    }

    public void removeTtsListener(TTSListener listener){
        ttsListener.remove(listener);
    }

    public void ttsText(String msg,boolean flush,String tag) {
        if(!isRecording && !isPlaying) {
            // Stopping before currTag is overwritten means onStop receives the previous request's
            // tag.
            stopTts();
            currTag = tag;
            // Radio speech always passes false for flush, ignoring the caller's flag.
            if(TTS_FROM_RADIO.equals(currTag)){
                BaiduSpeecherUtil.getInstance().speak(msg, false,tag);
            }else{
                BaiduSpeecherUtil.getInstance().speak(msg, flush,tag);
            }
        }
    }

    public void stopTts() {
        // Listeners are notified even when nothing is currently speaking.
        if(!ttsListener.isEmpty()){
            for(TTSListener listener : ttsListener){
                listener.onStop(currTag);
            }
        }
        BaiduSpeecherUtil.getInstance().stopSpeak();
    }

    public void setVolume(int percent){
        BaiduSpeecherUtil.getInstance().setVolume(percent);
    }

    public void pause(){
        if(!ttsListener.isEmpty()){
            for(TTSListener listener : ttsListener){
                listener.onPause(currTag);
            }
        }
        BaiduSpeecherUtil.getInstance().pause();
    }

    public void resume(){
        if(!ttsListener.isEmpty()){
            for(TTSListener listener : ttsListener){
                listener.onResume(currTag);
            }
        }
        BaiduSpeecherUtil.getInstance().resume();
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public void playVoice(String path, Player.OnPlayingListener onPlayingListener) {
        // Set here and cleared only by stopPlay or setPlaying(false); until then ttsText and
        // playTip do nothing.
        this.isPlaying = true;
        Player.getInstance().startPlay(path, onPlayingListener);
    }

    public void localPlay(String url, Player.OnPlayingListener onPlayingListener) {
        this.isPlaying = true;
        Player.getInstance().retryLocalPlay(url, onPlayingListener);
    }

    public void stopPlay() {
        Player.getInstance().stopPlay();
        this.isPlaying = false;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void record(String path, Recorder.OnRecordErrorListener onRecordErrorListener) {
        if (!isRecording) {
            // The flag is raised before the tip sound, so playTip would refuse here; playTipAnyway
            // skips that check, and stopTts silences speech before the recorder starts.
            isRecording = true;
            stopTip();
            playTipAnyway(9);
            stopTts();
            Recorder.getInstance().startRecord(path, onRecordErrorListener);
        }
    }

    public String stopRecord() {
        String path = null;

        // Returns null when no recording is in progress, otherwise whatever path the recorder
        // reports.
        if (isRecording) {
            isRecording = false;
            path = Recorder.getInstance().recordOver();
        }
        return path;
    }

    /**
     * -1 means no tip is tracked; each play method stores the new stream id so the next one, or
     * stopTip, can stop it.
     */
    private int previousPlayingId = -1;
    public void playTip(int soundID) {
        if(!isRecording && !isPlaying) {
            if (previousPlayingId >= 0) {
                stopTip();
            }
            previousPlayingId = SoundPlayUtils.getInstance().play(soundID);
        }
    }

    public void playTipAnyway(int soundID) {
        if(MtNetUtil.getInstance().isXbxy()){
            // When MtNetUtil reports isXbxy, sound ids 1 and 2 are replaced by 3 before playing.
            if (soundID == 2 || soundID == 1){
                soundID = 3;
            }
        }

        if (previousPlayingId >= 0) {
            stopTip();
        }
        previousPlayingId = SoundPlayUtils.getInstance().play(soundID);
    }

    public void playForeverAnyway(int soundID) {
        if (previousPlayingId >= 0) {
            stopTip();
        }
        // The looping sound keeps playing until stopTip or another tip call stops this stored id.
        previousPlayingId = SoundPlayUtils.getInstance().playForever(soundID);
    }

    public void stopTip() {
        SoundPlayUtils.getInstance().stop(previousPlayingId);
        previousPlayingId = -1;
    }

    private CompleteListener completeListener = new CompleteListener() {
        @Override
        public void onComplete(String tag) {
            if(!ttsListener.isEmpty()){
                for(TTSListener listener : ttsListener){
                    listener.onTtsComplete(tag);
                }
            }
        }

        @Override
        public void onError(String tag) {
            if(!ttsListener.isEmpty()){
                for(TTSListener listener : ttsListener){
                    listener.onTtsError(tag);
                }
            }
        }
    };
}
