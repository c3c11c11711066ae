/*
 * Records microphone audio to a caller-given file as AAC in an ADTS stream, through a
 * MediaRecorder owned by a singleton, and tracks the recorder's lifecycle in currStatus.
 * startRecord configures, prepares and starts recording and returns whether it began. recordOver
 * stops and releases the recorder and returns the file path only if recording was in progress.
 * getDB reads the peak amplitude since the last read and converts it to decibels, so it is meant
 * to be polled while recording. If start fails, a mark is stored in PersistenceProfile and
 * onCameraCompat is reported instead of onError.
 */
package com.cyridor.library.voice;

import android.media.MediaRecorder;

import com.cyridor.library.StringUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.yun.PersistenceProfile;

import java.io.IOException;

/**
 * 录音组件。
 * 录制语音。
 */
public class Recorder extends BaseVoice {

    /**
     * Deriving from BASE makes INITIAL through RECORDING the values 1 to 5, while ERROR (-1) and
     * RELEASE (0) sit outside that range.
     */
    private static final int BASE = 1;               //基础状态
    private static final int INITIAL = BASE;         //初始状态
    private static final int INITIALIZED = BASE + 1;
    private static final int DATA_SOURCE_CONFIGURED = BASE + 2;
    private static final int PREPARED = BASE + 3;
    private static final int RECORDING = BASE + 4;
    private static final int ERROR = -1;             //错误状态
    private static final int RELEASE = 0;            //资源释放状态

    /**
     * Starts at RELEASE because no recorder exists until startRecord creates one.
     */
    private int currStatus = RELEASE;               //当前（释放）状态
    private MediaRecorder mRecorder = null;
    /**
     * Returned by recordOver only after a successful stop.
     */
    private String currRecordingPath = "";

    private static volatile Recorder instance = null;

    private Recorder() {

    }

    public static Recorder getInstance() {
        if (instance == null) {
            synchronized (Recorder.class) {
                if (instance == null) {
                    instance = new Recorder();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when start succeeded and the recorder is in RECORDING.
     */
    public boolean startRecord(final String currRecordingPath,
                            final OnRecordErrorListener listener) {

        // An empty path returns false without any listener callback.
        if (StringUtils.isEmpty(currRecordingPath)) {
            JMLog.e("record error : no file");
            return false;
        }

        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
            currStatus = INITIAL;
        }

        // A reused recorder in any state other than INITIAL, for example left PREPARED by a failed
        // start, is reset before it is configured again.
        if (currStatus != INITIAL) {
            mRecorder.reset();
            currStatus = INITIAL;
        }

        this.currRecordingPath = currRecordingPath;

        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        currStatus = INITIALIZED;

        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, then prepare. Calling these out of order throws IllegalStateException.
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mRecorder.setOutputFile(currRecordingPath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Two channels at 16000 bits per second give 16000 / 8 = 2000 bytes of encoded audio per
        // second, so a 10 s clip is about 20 KB, sampled at 8000 Hz.
        mRecorder.setAudioChannels(2);
        mRecorder.setAudioEncodingBitRate(16000);
        mRecorder.setAudioSamplingRate(8000);
        currStatus = DATA_SOURCE_CONFIGURED;

        try {
            mRecorder.prepare();
            currStatus = PREPARED;
        } catch (IOException e) {
            // The recorder is kept in DATA_SOURCE_CONFIGURED rather than released, so the next
            // startRecord resets it before reuse.
            JMLog.e("record voice prepare failed");
            if (listener != null) {
                listener.onError();
            }
            return false;
        }

        try {
            mRecorder.start();
        } catch (java.lang.IllegalStateException e) {
            // An IllegalStateException from start stores "single" through markAudio and reports
            // onCameraCompat. currStatus stays PREPARED.
            PersistenceProfile.getInstance().markAudio("single");
            if (listener != null) {
                listener.onCameraCompat();
            }
            return false;
        }

        currStatus = RECORDING;

        // The error listener is set only after a successful start. It releases and nulls the
        // recorder, so a later recordOver returns null.
        mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                JMLog.i("record voice err");

                currStatus = ERROR;
                mRecorder.reset();

                currStatus = INITIAL;
                mRecorder.release();

                currStatus = RELEASE;
                mRecorder = null;

                if (listener != null) {
                    listener.onError();
                }
            }
        });

        return true;
    }

    public interface OnRecordErrorListener {

        void onError();

        void onCameraCompat();
    }


    /**
     * sequence of operation:
     * setAudioSource(); setOutputFormat(); setOutputFile(); setprepare(); start(); stop(); reset();
     */
    public String recordOver() {
        JMLog.i("record over");

        if (mRecorder == null) {
            return null;
        }
        try {
            // Only RECORDING yields the path. stop is followed directly by release, without a
            // reset.
            if (currStatus == RECORDING) {
                mRecorder.stop();
                currStatus = INITIAL;
                mRecorder.release();
                currStatus = RELEASE;
                mRecorder = null;
                return currRecordingPath;
            } else if (currStatus == ERROR) {
                mRecorder.reset();

                currStatus = INITIAL;

                mRecorder.release();

                currStatus = RELEASE;

                mRecorder = null;
                return null;
            }
            // Any state other than RECORDING or ERROR is reset and released, and null is returned
            // because nothing was recorded.
            mRecorder.reset();

            currStatus = INITIAL;
            mRecorder.release();

            currStatus = RELEASE;
            mRecorder = null;
            return null;
        } catch (Exception e) {
            // stop throws when it cannot finish the file, for example right after start. The
            // recorder is then released and null is returned, so no path is handed out.
            e.printStackTrace();
            if (mRecorder != null) {
                mRecorder.release();
                currStatus = RELEASE;
                mRecorder = null;
            }
            return null;
        }

    }

    /**
     * 返回麦克风分贝值
     * @return 当期麦克风分贝值结果int
     */
    public int getDB() {
        // 振幅大于该值时才换算为分贝
        int ratio = 1;
        double db = 0;// 分贝
        // getMaxAmplitude gives the peak since the previous call, so each reading covers only the
        // time since the last getDB. It needs a live mRecorder.
        double ampValue = mRecorder.getMaxAmplitude()/1.0;
        if(ampValue > ratio) {
            // For an amplitude of 1000, this gives 20 × log10(1000) = 60 dB. Amplitudes of 1 or
            // less give 0.
            db = 20 * Math.log10(ampValue);
        }

        return (int) db;
    }

    @Override
    public int getPrior() {
        // Returns the RECORD value from BaseVoice.
        return RECORD;
    }

}
