/*
 * Runs an audio-only live push. One button fetches a new live session on a network executor. On
 * the main thread the reply becomes a StartLiveModel whose push and pull URLs fill two text
 * fields, and a MediaStreamingManager is built from a mono microphone setting and a profile that
 * reads the push URL back from its field. Another button posts startStreaming to a private
 * HandlerThread, while state callbacks grow an on-screen log and status and retry after two
 * seconds on I/O errors. A third button closes the session by its live ID, and onDestroy stops the
 * thread and releases the manager.
 */
package org.cyridor.hello.live;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.AudioSourceCallback;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.WatermarkSetting;

import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.List;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.customview.TextDrawable;
import org.cyridor.hello.live.model.StartLiveModel;
import org.cyridor.hello.util.ToastUtils;

public class QnLiveActivity extends AppCompatActivity implements StreamingSessionListener, StreamStatusCallback, AudioSourceCallback, StreamingStateChangedListener {

    /**
     * Built by initEncodingProfile and passed to prepare, so it must exist before
     * initStreamingManager runs.
     */
    private StreamingProfile mProfile;
    private MicrophoneStreamingSetting mMicrophoneStreamingSetting;
    /**
     * Null until the first live-session fetch; startStreamingInternal returns early while it is
     * null, so the start button does nothing before then. Each new fetch pauses, destroys and
     * replaces it.
     */
    private MediaStreamingManager mMediaStreamingManager;
    /**
     * Posts to the HandlerThread started in onCreate, so startStreaming runs off the main thread;
     * its looper is quit in onDestroy.
     */
    private Handler mSubThreadHandler;
    /**
     * Text for tvStatus; states that do not set it (DISCONNECTED and the URL or package errors)
     * leave the previous status on screen.
     */
    private String mStatusMsgContent;

    /**
     * Grows by one line per logged state and is never cleared; it starts as a single newline set
     * by the constructor.
     */
    private String mLogContent;
    private TextView mLogTextView;
    private TextDrawable tvStatus;

    private EditText mEdStreamUrl;
    private EditText mEdPullUrl;

    /**
     * Set on the main thread from the session fetch and read by closeLive on a network thread;
     * closeLive does nothing while it is null.
     */
    StartLiveModel model;

    public QnLiveActivity() {
        this.mLogContent = "\n";
    }

    /**
     * Binds the views and starts the worker thread; no streaming objects exist until
     * newLiveStreamBtn gets a reply.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qn_live);
        mEdStreamUrl = findViewById(R.id.ed_url_text);
        mEdPullUrl = findViewById(R.id.ed_pull_text);
        tvStatus = findViewById(R.id.tv_status);
        mLogTextView = findViewById(R.id.log_info);
        HandlerThread handlerThread = new HandlerThread(QnLiveActivity.class.getSimpleName());
        handlerThread.start();
        mSubThreadHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quitSafely lets messages that are already due run but drops delayed ones, so a pending
        // two-second restart is discarded before the manager is destroyed.
        mSubThreadHandler.getLooper().quitSafely();
        if (mMediaStreamingManager != null) {
            mMediaStreamingManager.pause();
            mMediaStreamingManager.destroy();
        }
    }


    /**
     * Order matters: prepare reads mMicrophoneStreamingSetting and mProfile, so
     * initMicrophoneSetting and initEncodingProfile must run first.
     */
    private void initStreamingManager()
    {
        // A repeat fetch replaces the manager, so the previous one is paused and destroyed before
        // the new one is made.
        if (mMediaStreamingManager != null) {
            mMediaStreamingManager.pause();
            mMediaStreamingManager.destroy();
        }
        mMediaStreamingManager = new MediaStreamingManager(this, AVCodecType.HW_AUDIO_CODEC);
        // Camera and watermark settings are null, so only the microphone is prepared; the activity
        // registers itself for all four callback interfaces.
        mMediaStreamingManager.prepare((CameraStreamingSetting)null, this.mMicrophoneStreamingSetting, (WatermarkSetting)null, this.mProfile);
        mMediaStreamingManager.setStreamingSessionListener(this);
        mMediaStreamingManager.setStreamStatusCallback(this);
        mMediaStreamingManager.setAudioSourceCallback(this);
        mMediaStreamingManager.setStreamingStateListener(this);
    }

    private void initMicrophoneSetting() {
        mMicrophoneStreamingSetting = new MicrophoneStreamingSetting();
        mMicrophoneStreamingSetting.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);
    }

    private void initEncodingProfile() {
        mProfile = new StreamingProfile();
        // If the field text cannot be parsed as a URI, the exception is only printed and setup
        // continues.
        try {
            mProfile.setPublishUrl(mEdStreamUrl.getText().toString());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        //标记是否需要使用QUIC协议来上传流。
        mProfile.setQuicEnable(false);
        mProfile.setAudioQuality(20);
    }

    /**
     * The network call runs on the network executor; getLiveStream then moves the result onto the
     * main thread.
     */
    public void newLiveStreamBtn(View view) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.getLiveStream("", 1, "", "", true, "");
                getLiveStream(result);
            }
        });
    }

    /**
     * Does nothing until a manager exists; see startStreamingInternal.
     */
    public void startStream(View view) {
        startStreamingInternal();
    }

    /**
     * The close request uses the live ID from the last fetched model and shows the reply's msg
     * field as a toast on the UI thread.
     */
    public void closeLive(View view) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                if (model == null) return;
                JsonUtils.Result result = NetWrapper.closeLive(model.getLiveID());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(QnLiveActivity.this, result.msg);
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread because it writes the text fields and builds the manager. The fields
     * are filled before initEncodingProfile reads the push URL back from mEdStreamUrl, so anything
     * typed there is replaced by the server's URL on every fetch.
     */
    private void getLiveStream(JsonUtils.Result result) {

        AppExecutors.getInstance().mainThread().post(new Runnable() {
            @Override
            public void run() {
                QnLiveActivity.this.model = GsonUtils.gsonToBean(result.msg, StartLiveModel.class);
                mEdStreamUrl.setText(model.getPushStreamUrl());
                mEdPullUrl.setText(model.getPullStreamUrl());
                initMicrophoneSetting();
                initEncodingProfile();
                initStreamingManager();
                // The manager is resumed right after prepare; streaming itself starts only when
                // startStream is pressed.
                mMediaStreamingManager.resume();
            }
        });
    }

    private void startStreamingInternal() {
        startStreamingInternal(0L);
    }

    /**
     * Schedules startStreaming on the worker thread after the given delay in milliseconds: 0 from
     * the button, 2000 after an I/O error or a restart request. The two null checks make it a
     * no-op before a manager or handler exists.
     */
    private void startStreamingInternal(long freezeWindowWhenStreamingSwitch) {
        if (null == this.mMediaStreamingManager) return;
        if (null == mSubThreadHandler) return;
        mSubThreadHandler.postDelayed(new Runnable() {
            public void run() {
                QnLiveActivity.this.mMediaStreamingManager.startStreaming();
                QnLiveActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }
        }, freezeWindowWhenStreamingSwitch);
    }


    /**
     * This hook and the next two return fixed values: 0, null and false.
     */
    @Override
    public int onPreviewFpsSelected(List<int[]> list) {
        return 0;
    }

    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
        return null;
    }

    @Override
    public boolean onRecordAudioFailedHandled(int i) {
        return false;
    }

    /**
     * Schedules a fresh startStreaming two seconds later and still returns false.
     */
    @Override
    public boolean onRestartStreamingHandled(int i) {
        startStreamingInternal(2000L);
        return false;
    }

    /**
     * UI updates go through runOnUiThread, so this callback may arrive on any thread. Each logged
     * state appends a line; for example, after READY, CONNECTING and STREAMING the log is a
     * newline followed by those three words on separate lines.
     */
    @Override
    public void onStateChanged(StreamingState streamingState, Object extra) {
        Log.i(QnLiveActivity.class.getSimpleName(), "StreamingState streamingState:" + streamingState + ",extra:" + extra);
        switch (streamingState) {
            case PREPARING:
                mStatusMsgContent = getString(R.string.string_state_preparing);
                break;
            case READY:
                mLogContent += "READY\n";
                mStatusMsgContent = getString(R.string.string_state_ready);

                break;
            case CONNECTING:
                mLogContent += "CONNECTING\n";
                mStatusMsgContent = getString(R.string.string_state_connecting);
                break;
            case STREAMING:
                mLogContent += "STREAMING\n";
                mStatusMsgContent = getString(R.string.string_state_streaming);
                break;
            case SHUTDOWN:
                mLogContent += "SHUTDOWN\n";
                // SHUTDOWN and UNKNOWN both reuse the ready text.
                mStatusMsgContent = getString(R.string.string_state_ready);
                break;
            case IOERROR:
                mLogContent += "IOERROR\n";
                // The status shows the whole log and a restart is scheduled two seconds later;
                // each repeated IOERROR schedules another.
                mStatusMsgContent = mLogContent;
                startStreamingInternal(2000L);
                break;
            // Only logged; the status keeps its previous text.
            case DISCONNECTED:
                mLogContent += "DISCONNECTED\n";
                break;
            case UNKNOWN:
                mLogContent += "UNKNOWN\n";
                mStatusMsgContent = getString(R.string.string_state_ready);
                break;
            // Written to Logcat only; neither the log view nor the status changes.
            case INVALID_STREAMING_URL:
                Log.e(getClass().getSimpleName(), "Invalid streaming url:" + extra);
                break;
            case UNAUTHORIZED_STREAMING_URL:
                Log.e(getClass().getSimpleName(), "Unauthorized streaming url:" + extra);
                mLogContent += "Unauthorized Url\n";
                break;
            case UNAUTHORIZED_PACKAGE:
                mLogContent += "Unauthorized package\n";
                break;
        }
        // Both views are refreshed after every state, even one that changed neither string.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLogTextView != null)
                    mLogTextView.setText(mLogContent);
                tvStatus.setText(mStatusMsgContent);
            }
        });
    }

    /**
     * Stream status and raw audio buffers are accepted but ignored.
     */
    @Override
    public void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus) {

    }

    @Override
    public void onAudioSourceAvailable(ByteBuffer byteBuffer, int i, long l, boolean b) {

    }
}
