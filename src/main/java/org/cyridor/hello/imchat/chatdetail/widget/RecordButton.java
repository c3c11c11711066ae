package org.cyridor.hello.imchat.chatdetail.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.cyridor.library.file.FileUtils;
import com.cyridor.library.log.JMLog;

import java.io.File;

/**
 * Hold to record a voice message, release to send it. Releasing above the button cancels, a
 * recording shorter than one second is dropped, and a recording stops by itself after 60 s.
 */
public class RecordButton extends AppCompatButton {

    private static final int MIN_SECONDS = 1;
    private static final int MAX_MILLIS = 60 * 1000;

    private static final String TEXT_NORMAL = "按住 说话";
    private static final String TEXT_RECORDING = "松开 结束";
    private static final String TEXT_CANCEL = "松开手指，取消发送";

    public interface OnFinishedRecordListener {
        /**
         * @param audioPath the recorded file
         * @param time      length in seconds
         */
        void onFinishedRecord(String audioPath, int time);
    }

    private OnFinishedRecordListener mListener;
    private MediaRecorder mRecorder;
    private String mFile;
    private long mStartTime;

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        mListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRecorder != null) {
                    setText(event.getY() < 0 ? TEXT_CANCEL : TEXT_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
                finishRecord(event.getY() < 0);
                break;
            case MotionEvent.ACTION_CANCEL:
                finishRecord(true);
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        finishRecord(true);
    }

    private void startRecord() {
        if (mRecorder != null) {
            return;
        }
        mFile = FileUtils.getAppCacheDir(getContext(), "im_voice") + File.separator
                + System.currentTimeMillis() + ".aac";
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setOutputFile(mFile);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setMaxDuration(MAX_MILLIS);
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        finishRecord(false);
                    }
                }
            });
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            JMLog.e("im record start failed: " + e.getMessage());
            recorder.release();
            FileUtils.deleteFile(mFile);
            mFile = null;
            Toast.makeText(getContext(), "无法录音，请检查录音权限", Toast.LENGTH_SHORT).show();
            return;
        }
        mRecorder = recorder;
        mStartTime = System.currentTimeMillis();
        setPressed(true);
        setText(TEXT_RECORDING);
    }

    /**
     * Stops the recording; it is handed to the listener unless cancelled or too short.
     */
    private void finishRecord(boolean cancel) {
        if (mRecorder == null) {
            return;
        }
        MediaRecorder recorder = mRecorder;
        mRecorder = null;
        setPressed(false);
        setText(TEXT_NORMAL);
        int seconds = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no audio was captured yet
            stopped = false;
        }
        recorder.release();
        if (cancel || !stopped) {
            FileUtils.deleteFile(mFile);
            return;
        }
        if (seconds < MIN_SECONDS) {
            FileUtils.deleteFile(mFile);
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mListener != null) {
            mListener.onFinishedRecord(mFile, Math.min(seconds, MAX_MILLIS / 1000));
        }
    }
}
