package org.cyridor.hello.util.baiduspeecher.listener;

import android.app.Activity;
import android.os.Handler;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.cyridor.library.log.JMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cyridor.hello.MtApplication;

/**
 * 合成回调：把合成的PCM数据存成 destDir/utteranceId.pcm，写完后在"voice"偏好里把utteranceId记为"1"（已缓存）；
 * 播放结束或出错时在主线程通知CompleteListener。
 */
public class FileSaveListener implements SpeechSynthesizerListener {

    private static final String TAG = "FileSaveListener";

    private static CompleteListener completeListener;

    private Handler mainHandler;
    private String destDir;

    private FileOutputStream ttsFileOutputStream;
    private File ttsFile;
    private String ttsUtteranceId;

    public FileSaveListener(Handler mainHandler, String destDir) {
        this.mainHandler = mainHandler;
        this.destDir = destDir;
    }

    public static void setCompleteListener(CompleteListener listener) {
        completeListener = listener;
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
        closeFile();
        ttsUtteranceId = utteranceId;
        ttsFile = new File(destDir, utteranceId + ".pcm");
        JMLog.d(TAG + " try to create file:" + ttsFile.getAbsolutePath());
        try {
            ttsFileOutputStream = new FileOutputStream(ttsFile);
        } catch (IOException e) {
            JMLog.e(TAG + " create file failed: " + e);
            ttsFileOutputStream = null;
        }
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress, int engineType) {
        if (ttsFileOutputStream == null || !utteranceId.equals(ttsUtteranceId)) {
            return;
        }
        try {
            ttsFileOutputStream.write(data);
        } catch (IOException e) {
            JMLog.e(TAG + " write failed: " + e);
            closeFile();
        }
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        if (!utteranceId.equals(ttsUtteranceId) || ttsFileOutputStream == null) {
            return;
        }
        File file = ttsFile;
        closeFile();
        // 只有真正写入了数据才记为已缓存
        if (file.length() > 0) {
            MtApplication.getInstance().getSharedPreferences("voice", Activity.MODE_PRIVATE)
                    .edit().putString(utteranceId, "1").apply();
        }
    }

    @Override
    public void onSpeechStart(String utteranceId) {
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
    }

    @Override
    public void onSpeechFinish(final String utteranceId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (completeListener != null) {
                    completeListener.onComplete(utteranceId);
                }
            }
        });
    }

    @Override
    public void onError(final String utteranceId, SpeechError speechError) {
        JMLog.e(TAG + " error: " + (speechError == null ? null : speechError.code + " " + speechError.description));
        if (utteranceId != null && utteranceId.equals(ttsUtteranceId)) {
            closeFile();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (completeListener != null) {
                    completeListener.onError(utteranceId);
                }
            }
        });
    }

    private void closeFile() {
        if (ttsFileOutputStream != null) {
            try {
                ttsFileOutputStream.close();
            } catch (IOException e) {
                JMLog.e(TAG + " close failed: " + e);
            }
            ttsFileOutputStream = null;
        }
    }
}
