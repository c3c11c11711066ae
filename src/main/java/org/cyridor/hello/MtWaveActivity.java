package org.cyridor.hello;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyridor.library.StringUtils;
import com.cyridor.library.file.FileUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.oss.OssSaver;
import com.cyridor.library.voice.Recorder;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.util.MediaUtils;

import org.cyridor.commonlibrary.aty.ActivityCollector;
import org.cyridor.commonlibrary.aty.BaseCompatActivity;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.chat.utils.VoiceMsgGen;
import org.cyridor.hello.util.VoiceManager;

/**
 * Opened after the slide-to-talk button is slid: records a voice message while showing its
 * level, and sends it after RECORD_SECONDS or when send is tapped. Leaving the screen earlier
 * drops the recording.
 */
public class MtWaveActivity extends BaseCompatActivity {
    private static final int RECORD_SECONDS = 7;
    private final Handler mHandler = new Handler();
    private ImageView ivWave;
    private TextView tvTime;
    private int secondsLeft = RECORD_SECONDS;
    private boolean recording = false;

    /**
     * Maps the microphone level to image levels 0 to 4 every 100 ms, as the chat record view does.
     */
    private final Runnable levelRunnable = new Runnable() {
        @Override
        public void run() {
            int db = Recorder.getInstance().getDB();
            if (db > 100) {
                ivWave.setImageLevel(4);
            } else if (db > 84) {
                ivWave.setImageLevel(3);
            } else if (db > 68) {
                ivWave.setImageLevel(2);
            } else if (db > 52) {
                ivWave.setImageLevel(1);
            } else {
                ivWave.setImageLevel(0);
            }
            mHandler.postDelayed(this, 100);
        }
    };

    private final Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft > 0) {
                tvTime.setText(secondsLeft + "秒后自动发送");
                mHandler.postDelayed(this, 1000);
            } else {
                send();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mt_wave);
        ivWave = findViewById(R.id.iv_wave);
        tvTime = findViewById(R.id.tv_wave_time);
        findViewById(R.id.tv_wave_send).setOnClickListener(v -> send());
        startRecord();
    }

    private void startRecord() {
        String path = FileUtils.getAppCacheDir(this, "voice");
        if (path == null) {
            ActivityCollector.getInstance().showCurrTip("创建录音文件失败");
            finish();
            return;
        }
        VoiceManager.getInstance().stopPlay();
        VoiceManager.getInstance().record(path + System.currentTimeMillis() / 1000 + ".aac", new Recorder.OnRecordErrorListener() {
            @Override
            public void onError() {
                AppExecutors.getInstance().mainThread().post(() -> {
                    ActivityCollector.getInstance().showCurrTip("录音失败");
                    stopRecord();
                    finish();
                });
            }

            @Override
            public void onCameraCompat() {
                AppExecutors.getInstance().mainThread().post(() -> {
                    ActivityCollector.getInstance().showCurrTip("启动麦克风失败，请再试一次");
                    stopRecord();
                    finish();
                });
            }
        });
        recording = true;
        tvTime.setText(secondsLeft + "秒后自动发送");
        mHandler.postDelayed(levelRunnable, 100);
        mHandler.postDelayed(countDownRunnable, 1000);
    }

    private String stopRecord() {
        mHandler.removeCallbacksAndMessages(null);
        if (!recording) {
            return null;
        }
        recording = false;
        return VoiceManager.getInstance().stopRecord();
    }

    /**
     * Uploads the recording and sends it to the current channel, then closes the screen.
     */
    private void send() {
        final String path = stopRecord();
        if (!StringUtils.isEmpty(path)) {
            VoiceManager.getInstance().playTip(8);
            AppExecutors.getInstance().networkIO().execute(() -> {
                int duration = MediaUtils.voiceDuration(path, RECORD_SECONDS);
                String url = OssSaver.getInstance().sync(path);
                if (StringUtils.isEmpty(url)) {
                    JMLog.e("oss save err");
                    ActivityCollector.getInstance().showCurrTip("语音发送失败");
                } else {
                    AppProfile.getInstance().send(VoiceMsgGen.packageVoiceMsg(url, duration, MtUserInfo.getInstance().getName(),
                            MtUserInfo.getInstance().getImageUrl(), MtUserInfo.getInstance().getFansLvModel().getFansLv()));
                }
            });
        }
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (recording) {
            stopRecord();
            finish();
        }
    }
}
