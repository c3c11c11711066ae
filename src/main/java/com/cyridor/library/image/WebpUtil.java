/*
 * Compresses bitmaps or image files to WebP or JPEG, returning either the encoded bytes or the
 * path of a saved .webp file. The path-based methods first decode through getBitmap, which can
 * downsample to fit given bounds. The bytes are then produced by convert, or the file is written
 * by convertAndSave. Both recycle the bitmap they receive, including bitmaps passed in by callers,
 * so a caller cannot draw or reuse it afterwards. The save directory is a "voice" folder on
 * external storage, created once when the class loads.
 */
package com.cyridor.library.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WebpUtil {

    private static final String TAG = "WebpUtil";

    /**
     * Resolved once at class load and shared by every save.
     */
    private static final String DEFAULT_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/voice/";
    /**
     * Quality used by every method that takes no quality argument.
     */
    private static final int DEFAULT_QUALITY = 60;

    static {
        File file = new File(DEFAULT_PATH);
        if (!file.exists()) {
            // mkdir creates only the last folder, and its result is not checked.
            file.mkdir();
        }
    }

    /**
     * 转压缩码流
     *
     * @param bitmap
     * @return
     */
    public static byte[] convert2Jpg(Bitmap bitmap) {
        // Recycles the caller's bitmap.
        return convert(bitmap, DEFAULT_QUALITY, true);
    }

    /**
     * 转压缩码流
     *
     * @param bitmap
     * @return
     */
    public static byte[] convert2Webp(Bitmap bitmap) {
        return convert(bitmap, DEFAULT_QUALITY, false);
    }

    /**
     * 转压缩码流
     *
     * @param path
     * @return
     */
    public static byte[] convert2Webp(String path) {
        // Unlike toWebp, this method does not check that the file exists. An undecodable or
        // missing path makes decodeFile return null, and convert then returns null.
        Bitmap bitmap = getBitmap(path, 0, 0);
        return convert(bitmap, DEFAULT_QUALITY, false);
    }

    /**
     * 转压缩码流
     *
     * @param path
     * @return
     */
    public static byte[] convert2Webp(String path, int maxWidth, int maxHeight,
                                      int quality) {
        Bitmap bitmap = getBitmap(path, maxWidth, maxHeight);
        return convert(bitmap, quality, false);
    }

    /**
     * 保存Webp图片,返回保存图片的全路径
     *
     * @param bitmap
     * @return
     */
    public static String toWebp(Bitmap bitmap) {
        return convertAndSave(bitmap, DEFAULT_QUALITY);
    }

    /**
     * 保存Webp图片,返回保存图片的全路径
     *
     * @param path
     * @return
     */
    public static String toWebp(String path) {
        // Returns null for a missing file. For an existing file it logs the size before
        // conversion.
        if (!checkFile(path)) {
            return null;
        }
        Bitmap bitmap = getBitmap(path, 0, 0);
        return convertAndSave(bitmap, DEFAULT_QUALITY);
    }

    /**
     * 保存Webp图片,返回保存图片的全路径
     *
     * @param path
     * @return
     */
    public static String toWebp(String path, int maxWidth, int maxHeight,
                                int quality) {

        if (!checkFile(path)) {
            return null;
        }

        Bitmap bitmap = getBitmap(path, maxWidth, maxHeight);

        return convertAndSave(bitmap, quality);

    }

    private static boolean checkFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            Log.i(TAG, "webp start: before: " + file.length());
            return true;
        }
        return false;
    }

    private static Bitmap getBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Downsampling applies only when both limits are positive; otherwise the image decodes at
        // full size.
        if (maxWidth > 0 && maxHeight > 0) {
            // Read only the image dimensions to compute the sample size
            BitmapFactory.decodeFile(path, options);
            int height = options.outHeight;
            int width = options.outWidth;
            int inSampleSize = 1;
            if (height > maxHeight || width > maxWidth) {
                // Takes the smaller ratio, truncated, and the decoder may lower it further to a
                // power of two, so the result can exceed the bounds. For 1000 wide by 3000 high
                // into 2000 by 1000, the ratios are 0.5 and 3.0. The smaller is 0.5, which
                // truncates to 0, and Math.max raises that to 1.
                inSampleSize = (int) Math.min(height / ((float) maxHeight),
                        width / ((float) maxWidth));
            }
            options.inSampleSize = Math.max(1, inSampleSize);
        } else {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static String convertAndSave(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            Log.i(TAG, "webp null bitmap");
            return null;
        }

        // The name uses whole seconds since the epoch. A later save within the same second gets
        // a numeric suffix so earlier files are kept.
        String baseName = String.valueOf(System.currentTimeMillis() / 1000);
        String fileName = baseName + ".webp";
        Bitmap.CompressFormat webp = Bitmap.CompressFormat.WEBP;

        FileOutputStream output = null;
        try {
            // createNewFile reserves a name only if none exists. If the seconds-based name is
            // taken, it tries the same name with _1, then _2, and so on until one is free.
            for (int i = 1; !new File(DEFAULT_PATH + fileName).createNewFile(); i++) {
                fileName = baseName + "_" + i + ".webp";
            }
            output = new FileOutputStream(DEFAULT_PATH + fileName);
            if (bitmap.compress(webp, quality, output)) {
                Log.i(TAG, "finish");
                return DEFAULT_PATH + fileName;
            } else {
                Log.i(TAG, "fail");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i(TAG, "exception");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "exception");
        } finally {
            // Runs on every path after the null check, so the input bitmap is always recycled.
            bitmap.recycle();
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    private static byte[] convert(Bitmap bitmap, int quality, boolean toJPG) {

        if (bitmap == null) {
            Log.i(TAG, "webp null bitmap");
            return null;
        }

        // The boolean picks JPEG when true and WebP otherwise.
        Bitmap.CompressFormat format = toJPG ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.WEBP;

        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            if (bitmap.compress(format, quality, output)) {
                Log.i(TAG, "convert finish");
                return output.toByteArray();
            } else {
                Log.i(TAG, "convert fail");
            }
        } finally {
            // The input is recycled whether or not compression succeeded.
            bitmap.recycle();
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
