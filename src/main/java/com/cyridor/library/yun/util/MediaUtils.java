/*
 * Returns a media file's duration in whole seconds, read through MediaMetadataRetriever, or
 * defaultValue when no duration is found or the retriever throws; the retriever is released in
 * every case.
 */
package com.cyridor.library.yun.util;

import android.media.MediaMetadataRetriever;

import com.cyridor.library.StringUtils;

public final class MediaUtils {

    public static int voiceDuration(String path, int defaultValue) {
        MediaMetadataRetriever mmr = null;
        String msec = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(path);
            msec = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (null != mmr) {
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Milliseconds are divided as ints, so "2999" gives 2.
        return StringUtils.isEmpty(msec) ? defaultValue : StringUtils.strToInt(msec) / 1000;
    }
}
