// Stand-in for the FFmpegAndroid demo classes (never published to a registry): plain Java in their package with only the members the app calls.
// Builds the ffmpeg argument arrays; nothing here runs them.
package com.frank.ffmpeg.util;

public class FFmpegUtil {

    /** Copies duration seconds of src starting at startTime seconds. */
    public static String[] cutVideo(String src, int startTime, int duration, String target) {
        return new String[]{"ffmpeg", "-y", "-ss", String.valueOf(startTime), "-t", String.valueOf(duration),
                "-i", src, "-c", "copy", target};
    }

    /** Joins the files named in an ffmpeg concat list file. */
    public static String[] jointVideo(String listFile, String target) {
        return new String[]{"ffmpeg", "-y", "-f", "concat", "-safe", "0", "-i", listFile, "-c", "copy", target};
    }

    /** Scales an image; resolution is "w:h" (-1 keeps the original size). */
    public static String[] scaleImg(String src, String resolution, String target) {
        return new String[]{"ffmpeg", "-y", "-i", src, "-vf", "scale=" + resolution, target};
    }

    /** Scales and turns an image; transpose 1 = 90° clockwise, 2 = 90° counterclockwise. */
    public static String[] scaleAndRotateImg(String src, String resolution, int transpose, String target) {
        return new String[]{"ffmpeg", "-y", "-i", src, "-vf", "scale=" + resolution + ",transpose=" + transpose, target};
    }

    /** Scales and applies two transposes in a row (2 and 2 turn the image by 180°). */
    public static String[] scaleAndRotateRotateImg(String src, String resolution, int transpose1, int transpose2, String target) {
        return new String[]{"ffmpeg", "-y", "-i", src, "-vf",
                "scale=" + resolution + ",transpose=" + transpose1 + ",transpose=" + transpose2, target};
    }

    /** Encodes the numbered frames "<prefix>img0.jpg", "<prefix>img1.jpg" ... with x264. */
    public static String[] pictureToVideoX264(String prefix, int frameRate, String target) {
        return new String[]{"ffmpeg", "-y", "-f", "image2", "-r", String.valueOf(frameRate), "-i", prefix + "img%d.jpg",
                "-vcodec", "libx264", "-pix_fmt", "yuv420p", target};
    }
}
