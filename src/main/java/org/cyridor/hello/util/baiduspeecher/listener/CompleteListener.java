package org.cyridor.hello.util.baiduspeecher.listener;

/**
 * 播放结束回调：合成播放或缓存PCM播放结束/出错时通知
 */
public interface CompleteListener {
    void onComplete(String utteranceId);

    void onError(String utteranceId);
}
