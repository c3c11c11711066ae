/*
 * Plays short sound effects through a single SoundPool owned by a singleton. init loads each
 * resource and maps the caller's key to the SoundPool sample id. play and playForever look up that
 * id and start a stream, returning its stream id so it can be passed to stop. After release, the
 * next getInstance builds a fresh pool with an empty map, so init must run again.
 */
package com.cyridor.library.voice;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import java.util.Map;

public final class SoundPlayUtils {

    private static volatile SoundPlayUtils instance = null;

    private SoundPool mSoundPlayer;
    private SparseIntArray sampleIds;

    private SoundPlayUtils() {
        if (mSoundPlayer == null) {
            // From API 21 the Builder is used with media usage and sonification content. Older
            // versions use the constructor on STREAM_SYSTEM. Both allow 18 simultaneous streams.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mSoundPlayer = new SoundPool.Builder()
                        .setMaxStreams(18)                          //设置声音池的最大并发数，同时播放的流的最大数量
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)      //音频播放使用场景
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)  //音频源类型
                                .build())
                        .build();
            } else {
                mSoundPlayer = new SoundPool(18,
                        AudioManager.STREAM_SYSTEM,             //音频类型
                        5);                     // 音频的质量
            }
        }
        if (sampleIds == null) {
            sampleIds = new SparseIntArray();
        }
    }

    public static SoundPlayUtils getInstance() {
        if (instance == null) {
            synchronized (SoundPlayUtils.class) {
                if (instance == null) {
                    instance = new SoundPlayUtils();
                }
            }
        }
        return instance;
    }

    public void init(Context context, Map<Integer, Integer> soundIdMap) {
        for (Map.Entry<Integer, Integer> entry : soundIdMap.entrySet()) {
            // SoundPool.load works asynchronously, so a play right after init may produce no
            // sound. Calling init again with the same key replaces the earlier sample id for that
            // key.
            sampleIds.put(entry.getKey(), mSoundPlayer.load(context, entry.getValue(), 1));
        }
    }


    /**
     * 播放
     *
     * @param soundID
     * @return 当前流id 失败返回-1
     */
    public int play(int soundID) {
        int streamReturnID = -1;
        // An unknown key yields -1. The sampleId > 0 check treats any id that is not positive as
        // not loaded and returns -1.
        int sampleId = sampleIds.get(soundID, -1);
        if (sampleId > 0) {
            // Plays at full left and right volume, priority 0, no loop, normal rate.
            // SoundPool.play itself returns 0 on failure, so callers can see 0 as well as -1.
            streamReturnID = mSoundPlayer.play(sampleId, 1, 1, 0, 0, 1);
        }
        return streamReturnID;
    }

    public int playForever(int soundID) {
        int streamReturnID = -1;
        int sampleId = sampleIds.get(soundID, -1);
        if (sampleId > 0) {
            // A loop value of -1 repeats until stop is called with the returned stream id. A rate
            // of 1.2 plays 20% faster.
            streamReturnID = mSoundPlayer.play(sampleId, 1, 1, 0, -1, 1.2f);
        }
        return streamReturnID;
    }

    /**
     * 停止播放
     *
     * @param streamID 流id
     */
    public void stop(int streamID) {
        mSoundPlayer.stop(streamID);
    }

    /**
     * Nulls the singleton, clears the key map and releases the pool, all under the class lock.
     */
    public void release() {
        if (instance != null) {
            synchronized (SoundPlayUtils.class) {
                if (instance != null) {
                    instance = null;
                    sampleIds.clear();
                    mSoundPlayer.release();
                }
            }
        }
    }
}
