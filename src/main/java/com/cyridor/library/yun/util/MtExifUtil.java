/*
 * Reads media metadata: readExif() builds a string map from a file's EXIF width, height, ISO and
 * orientation plus a file-based time, and readVideoInformation() prepares a shared static
 * MediaPlayer to read a video's duration and size. The player is created lazily, reset before each
 * use, and dropped after a caught failure so the next call makes a new one.
 */
package com.cyridor.library.yun.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class MtExifUtil {

    /**
     * Map keys; readers must use these exact strings, e.g. "imageHeigh" for KEY_H.
     */
    public static final String KEY_W = "imageWidth";
    public static final String KEY_H = "imageHeigh";
    public static final String KEY_T = "time";
    public static final String KEY_IOS = "ios";
    public static final String KEY_ORIENTATION = "orientation";
    public static final String KEY_D = "duration";

    public static HashMap<String, String> readExif(String path) throws IOException {
        HashMap<String,String> map = new HashMap<String, String>();
        File file = new File(path);
        // Throws IOException when the file can't be read, which the method passes on.
        ExifInterface exifInterface = new ExifInterface(path);
        String dateTime = null;
        exifInterface.getAttribute(ExifInterface.TAG_DATETIME);//FALSE, typical=2011:08:15 18:24:19
        exifInterface.getAttribute(ExifInterface.TAG_MODEL);//FALSE, typical=Canon EOS 5D
        exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);//FALSE, typical=135mm
        String iso = exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED);//FALSE, typical=640
        exifInterface.getAttribute(ExifInterface.TAG_APERTURE_VALUE);//FALSE, typical=1/30
        String width = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);//FALSE, typical=4368
        String height = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);//FALSE, typical=2912
        // Falls back to ORIENTATION_NORMAL when the tag is absent; stored below as a decimal
        // string.
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        // dateTime is still null here, so KEY_T is the file's last-modified time in whole seconds
        // (5999 ms gives "5"), or null when the path is not an existing regular file.
        if(TextUtils.isEmpty(dateTime) && file.exists() && file.isFile()) {
            // the file's last-modified time in seconds
            dateTime = String.valueOf(file.lastModified()/1000);
        }
        if(!TextUtils.isEmpty(width)) {
            map.put(KEY_W,width);
        }
        if(!TextUtils.isEmpty(height)) {
            map.put(KEY_H,height);
        }
        // Unlike width and height, time and ISO are stored even when null.
        map.put(KEY_T,dateTime);
        map.put(KEY_IOS,iso);
        map.put(KEY_ORIENTATION,orientation+"");

        return map;
    }

    private static MediaPlayer player;


    public static HashMap<String, Object> readVideoInformation(String videoPath) {
        if(player==null){
            player = new MediaPlayer();
        }
        HashMap<String,Object> map = null;
        try {
            // reset() returns a reused player to the idle state, which setDataSource() requires.
            player.reset();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(videoPath);
            // prepare() blocks until the source is ready; getDuration() then gives milliseconds.
            player.prepare();
            int duration = player.getDuration();
            int width = player.getVideoWidth();
            int height = player.getVideoHeight();
            map= new HashMap<String,Object>();
            Log.i("yy", duration + "---------" + width);
            map.put(KEY_D,duration);
            map.put("width", width);
            map.put("height", height);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Each caught failure returns null and discards the player, so the next call creates a
            // fresh one.
            player.release();
            player = null;
        } catch (SecurityException e) {
            e.printStackTrace();
            player.release();
            player = null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            player.release();
            player = null;
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            player = null;
        }
        return map;
    }

}
