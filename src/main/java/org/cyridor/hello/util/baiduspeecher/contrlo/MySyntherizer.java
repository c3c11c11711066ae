package org.cyridor.hello.util.baiduspeecher.contrlo;

import android.content.Context;
import android.os.Handler;

import com.baidu.tts.client.SpeechSynthesizer;
import com.cyridor.library.log.JMLog;

import java.util.Map;

/**
 * 对SpeechSynthesizer的封装，按InitConfig初始化引擎
 */
public class MySyntherizer {

    private static final String TAG = "MySyntherizer";

    protected SpeechSynthesizer mSpeechSynthesizer;
    protected Context context;

    public MySyntherizer(Context context, InitConfig initConfig, Handler mainHandler) {
        // 回调已由InitConfig里的listener带着mainHandler处理，这里不再需要它
        this.context = context;
        init(initConfig);
    }

    /**
     * 设置监听、appId、appKey、参数后初始化引擎；失败只记日志
     */
    protected boolean init(InitConfig config) {
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(context);
        mSpeechSynthesizer.setSpeechSynthesizerListener(config.getListener());
        mSpeechSynthesizer.setAppId(config.getAppId());
        mSpeechSynthesizer.setApiKey(config.getAppKey(), config.getSecretKey());
        setParams(config.getParams());
        int result = mSpeechSynthesizer.initTts(config.getTtsMode());
        if (result != 0) {
            JMLog.e(TAG + " initTts error code: " + result);
            return false;
        }
        JMLog.d(TAG + " \u5408\u6210\u5f15\u64ce\u521d\u59cb\u5316\u6210\u529f");
        return true;
    }

    /**
     * 合成并播放
     *
     * @param text        小于1024 GBK字节，即512个汉字或者字母数字
     * @param utteranceId 用于listener的回调，默认"0"
     * @return 0 成功，其它为错误码
     */
    public int speak(String text, String utteranceId) {
        return mSpeechSynthesizer.speak(text, utteranceId);
    }

    public int pause() {
        return mSpeechSynthesizer.pause();
    }

    public int resume() {
        return mSpeechSynthesizer.resume();
    }

    public int stop() {
        return mSpeechSynthesizer.stop();
    }

    /**
     * 设置播放音量，默认已经是最大声音
     * 0.0f为最小音量，1.0f为最大音量
     */
    public void setStereoVolume(float leftVolume, float rightVolume) {
        mSpeechSynthesizer.setStereoVolume(leftVolume, rightVolume);
    }

    public void release() {
        mSpeechSynthesizer.stop();
        mSpeechSynthesizer.release();
        mSpeechSynthesizer = null;
    }

    private void setParams(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                mSpeechSynthesizer.setParam(e.getKey(), e.getValue());
            }
        }
    }
}
