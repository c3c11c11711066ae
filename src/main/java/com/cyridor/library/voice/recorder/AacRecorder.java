package com.cyridor.library.voice.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.cyridor.library.file.FileUtils;
import com.cyridor.library.log.MtLogUtil;
import com.cyridor.library.oss.OssSaver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Records microphone audio to AAC/ADTS files under <external storage>/voice/, stops automatically
 * after about 7 seconds, and uploads files over 300 bytes through OssSaver.
 */
public class AacRecorder implements OssSaver.SaveCallback {

    private MediaRecorder mMediaRecorder;
    private Context mContext;
    private AacRecorderCallback mCallback;

    private static TimerTask task;
    private static Timer timer;

    private String currentFile = null;
    /**
     * Static, so the state is shared by all instances and read through isRecord().
     */
    private static boolean isRecording = false;
    private String parentDir = null;
    /**
     * Files of this many bytes or fewer are not uploaded.
     */
    private final static int RECORD_FILE_LENGTH_MIN = 300;
    private static final String TAG = "AacRecorder";

    public AacRecorder(Context context, AacRecorderCallback callback) {
        mContext = context;
        mCallback = callback;

        parentDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/voice/";
        FileUtils.createDirIfNotExist(parentDir);
    }

    public synchronized static boolean isRecord() {
        return isRecording;
    }

    public synchronized void startAACRecorder() {
        // Names the file in whole seconds, so two starts within one second use the same path.
        currentFile = parentDir + (System.currentTimeMillis() / 1000) + ".aac";

        try {
            MtLogUtil.i("startMediaRecorder start");
            if (mMediaRecorder != null) {
                stopMediaRecorder();
            }
            mMediaRecorder = new MediaRecorder();

            // MediaRecorder requires this order: audio source, output format, then file and
            // encoder, then prepare and start.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mMediaRecorder.setOutputFile(currentFile);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Stereo at 8000 Hz sampling and 12000 bits per second.
            mMediaRecorder.setAudioChannels(2);
            mMediaRecorder.setAudioEncodingBitRate(12000);
            mMediaRecorder.setAudioSamplingRate(8000);

            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isRecording = true;

            startTimer();

            MtLogUtil.i("voice Recording: " + currentFile);
            // The error listener is attached only after start succeeds.
            mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    if (mMediaRecorder != null) {
                        MtLogUtil.i("file path: " + currentFile);
                        stopMediaRecorder();
                    }
                    isRecording = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MtLogUtil.i("Record Exception=" + e);

            if (mMediaRecorder != null) {
                stopMediaRecorder();
            }
            isRecording = false;
        }
    }

    public void stop() {
        stopMediaRecorder();
    }

    /**
     * Runs even when no recorder exists: it always cancels the timer and runs the upload check.
     */
    private synchronized void stopMediaRecorder() {
        if (mMediaRecorder != null) {
            MtLogUtil.i("调用录音stop");
            try {
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
                isRecording = false;
            } catch (Exception e) {
                isRecording = false;
                MtLogUtil.i("mediaRecorder.stop() fail");
            }
        }
        isRecording = false;
        stopTimer();
        uploadRecord();
    }

    /**
     * Ticks every 500 ms starting at 0. count reaches 14 on the 15th tick, at 14 × 500 = 7000 ms.
     * The recorder then stops on the timer thread and recordComplete fires.
     */
    private void startTimer() {
        if (task != null) {
            task = null;
        }
        task = new TimerTask() {
            int count = 0;

            @Override
            public void run() {
                if (count++ == 14) {
                    stopMediaRecorder();
                    mCallback.recordComplete();

                }
            }
        };
        if (timer != null) {
            timer = null;
        }
        timer = new Timer();
        timer.schedule(task, 0, 500);
    }

    /**
     * Cancelling stops further ticks; the timer reference is kept.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Uploads on a new thread. currentFile is read when that thread runs, not when it is created.
     */
    private void uploadRecord() {
        try {
            if (RECORD_FILE_LENGTH_MIN < getFileSize(new File(currentFile))) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OssSaver.getInstance().send(currentFile, AacRecorder.this);
                    }
                }).start();
            } else {
                Log.i(TAG, "is err size");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the file is missing or reading fails. available() on a local file gives its
     * remaining byte count as an int.
     */
    private int getFileSize(File file) {
        int size = 0;
        FileInputStream fis = null;
        try {
            if (!file.exists()) {
                Log.i(TAG, "file is not exist!");
                return 0;
            }
            fis = new FileInputStream(file);
            size = fis.available();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i(TAG, "file size is: " + size);
        return size;
    }

    @Override
    public void saved(String path) {
        if (mCallback != null) {
            Log.i(TAG, "succ");
            mCallback.saveSucc(path);
        }
    }

}
