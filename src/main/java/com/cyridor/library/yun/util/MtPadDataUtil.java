/*
 * Fills metadata into outgoing media message bodies from local files. paddingData and
 * paddingPicData each first refresh the shared static tid and ot values. paddingData then
 * dispatches on the exact runtime class of the body to the video, voice or gif filler, while
 * paddingPicData reads EXIF data for the first picture entry. The private fillers read tid and ot
 * rather than computing them, so they rely on a public entry point having set them just before.
 * Lengths read from MediaMetadataRetriever are in milliseconds and are stored divided by 1000.
 */
package com.cyridor.library.yun.util;

import android.media.MediaMetadataRetriever;

import com.cyridor.library.StringUtils;
import com.cyridor.library.log.MtLogUtil;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.net.data.MtMsgBody;
import com.cyridor.library.yun.util.db.VideoDirObserver;

import java.io.IOException;
import java.util.HashMap;

public class MtPadDataUtil {

    /**
     * Shared between the public entry points and the private fillers; it is set to the empty
     * string when the tid reported by MtNetUtil is empty.
     */
    static String tid ;

    /**
     * Holds the last value from getOt, one of "m", "a" or "b".
     */
    static String ot;


    public static void paddingData(String p, MtMsgBody mtMsgBody){
        tid = StringUtils.isEmpty(MtNetUtil.getInstance().getTid()) ? "" : MtNetUtil.getInstance().getTid();
        ot = getOt();
        // This uses class equality, not instanceof, so a subclass of Video, Voice or Gif matches
        // no branch and the body is left unchanged apart from the statics above.
        if(MtMsgBody.Video.class == mtMsgBody.getClass()){
            video(p, (MtMsgBody.Video) mtMsgBody);
        }else if(MtMsgBody.Voice.class == mtMsgBody.getClass()) {
            voice(p, (MtMsgBody.Voice) mtMsgBody);
        }else if(MtMsgBody.Gif.class == mtMsgBody.getClass()) {
            gif(p, (MtMsgBody.Gif) mtMsgBody);
        }
    }

    public static void paddingPicData(MtMsgBody.Pictures bgs,String... p){
        tid = StringUtils.isEmpty(MtNetUtil.getInstance().getTid()) ? "" : MtNetUtil.getInstance().getTid();
        ot = getOt();
        // Only the first entry of the list is filled; the list must hold at least one entry, or
        // get(0) throws.
        MtMsgBody.PictureInfo bgInfo = bgs.getMl().get(0);
        try {
            HashMap<String,String> map = MtExifUtil.readExif(p[0]);
            bgInfo.setPw(StringUtils.strToInt(map.get("imageWidth")));
            bgInfo.setPh(StringUtils.strToInt(map.get("imageHeigh")));
            long timeExif = StringUtils.strToLong(map.get("time"));
            // The existing st is kept only when both values are nonzero and it is not later than
            // the EXIF time; otherwise the EXIF time is taken. For example, st 100 and EXIF 150
            // keeps 100, st 200 and EXIF 150 gives 150, and EXIF 0 gives 0 whatever st was.
            bgInfo.setSt(bgInfo.getSt() != 0 && timeExif != 0 && bgInfo.getSt() <= timeExif ? bgInfo.getSt() : timeExif);
        }catch (IOException e){
            e.printStackTrace();
        }
        bgs.setTid(tid);
        bgInfo.setOt(ot);
        bgInfo.setFt("webp");
    }


    private static void voice(String path, MtMsgBody.Voice mtMsgBody){
        MediaMetadataRetriever mmr = null;
        String durationStr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(path);
            durationStr = mmr.extractMetadata(mmr.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }finally {
            try {
                if (mmr != null) {
                    mmr.release();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // With no duration metadata the body's current vl is kept; otherwise milliseconds are cut
        // to whole seconds, so "65432" gives 65.
        int duration = StringUtils.isEmpty(durationStr) ? mtMsgBody.getVl() : StringUtils.strToInt(durationStr) / 1000;
        mtMsgBody.setVl(duration);
        mtMsgBody.setOt(ot);
        mtMsgBody.setTid(tid);
    }


    /**
     * Returns the default "m" when there is no message socket config or its yun SDK value is
     * neither 2 nor 3.
     */
    private static String getOt() {
        String ot = "m";
        MtNetUtil.SocketConfig socketConfig = MtNetUtil.getInstance().getSocket(MtNetUtil.TAG_MSG);
        if (socketConfig != null) {
            if (socketConfig.getYunSDK() == 2) {
                ot = "a";
            } else if (socketConfig.getYunSDK() == 3) {
                ot = "b";
            }
        }
        return ot;
    }


    private static void video(String p, MtMsgBody.Video mtMsgBody){
        MediaMetadataRetriever mmr = null;
        String durationStr = null;
        String ph_str = null;
        String pw_str = null;
        long st = 0;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(p);
            durationStr = mmr.extractMetadata(mmr.METADATA_KEY_DURATION);
            // The metadata date is turned into a timestamp and divided by 1000; st stays 0 if
            // reading fails before this point.
            st = VideoDirObserver.getTimestamp(mmr.extractMetadata(mmr.METADATA_KEY_DATE)) / 1000;
            ph_str = mmr.extractMetadata(mmr.METADATA_KEY_VIDEO_HEIGHT);
            pw_str = mmr.extractMetadata(mmr.METADATA_KEY_VIDEO_WIDTH);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }finally {
            try {
                if (mmr != null) {
                    mmr.release();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        int ph = StringUtils.isEmpty(ph_str) ? 0 : Integer.valueOf(ph_str);
        int pw = StringUtils.isEmpty(pw_str) ? 0 : Integer.valueOf(pw_str);
        int vl = StringUtils.isEmpty(durationStr) ? mtMsgBody.getVl() : Integer.valueOf(durationStr) / 1000;
        // The metadata time is treated as the end of the clip, so subtracting the length in
        // seconds gives its start: 5000 and vl 30 give 4970. Without a positive value, the body's
        // current st is shifted back the same way.
        st = st > 0 ? st - vl : mtMsgBody.getSt() - vl ;
        MtLogUtil.i("vl: " + vl + " st: " + st);
        mtMsgBody.setPh(ph);
        mtMsgBody.setPw(pw);
        mtMsgBody.setVl(vl);
        mtMsgBody.setSt(st);
        mtMsgBody.setOt(ot);
        mtMsgBody.setTid(tid);
    }


    private static void gif(String p, MtMsgBody.Gif mtMsgBody){
        MediaMetadataRetriever mmr = null;
        String durationStr = null;
        String ph_str = null;
        String pw_str = null;
        long st = 0;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(p);
            durationStr = mmr.extractMetadata(mmr.METADATA_KEY_DURATION);
            st = VideoDirObserver.getTimestamp(mmr.extractMetadata(mmr.METADATA_KEY_DATE)) / 1000;
            ph_str = mmr.extractMetadata(mmr.METADATA_KEY_VIDEO_HEIGHT);
            pw_str = mmr.extractMetadata(mmr.METADATA_KEY_VIDEO_WIDTH);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Release runs after the try block instead of in a finally; a RuntimeException from the
        // reads is already caught above, so this is still reached.
        try {
            if (mmr != null) {
                mmr.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The defaults match video: a missing height or width becomes 0, and a missing duration
        // keeps the current vl.
        int ph = StringUtils.isEmpty(ph_str) ? 0 : Integer.valueOf(ph_str);
        int pw = StringUtils.isEmpty(pw_str) ? 0 : Integer.valueOf(pw_str);
        int vl = StringUtils.isEmpty(durationStr) ? mtMsgBody.getVl() : Integer.valueOf(durationStr) / 1000;
        st = st > 0 ? st - vl : mtMsgBody.getSt() - vl ;
        MtLogUtil.i("vl: " + vl + " st: " + st);
        mtMsgBody.setPh(ph);
        mtMsgBody.setPw(pw);
        mtMsgBody.setVl(vl);
        mtMsgBody.setSt(st);
        mtMsgBody.setOt(ot);
        mtMsgBody.setTid(tid);
    }

}
