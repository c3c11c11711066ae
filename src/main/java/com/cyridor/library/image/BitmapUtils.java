/*
 * Decodes image files at reduced resolution, writes bitmaps out as JPEG files, and works out
 * display dimensions for a bitmap. copyAndGenThumb chains the sampled decode with saveBitmap to
 * write a thumbnail, then copies the original file. The two saves that take a file name recycle
 * the bitmap once they have tried to write it, so callers must not use it afterwards.
 * saveBitmap(Context, Bitmap) leaves its bitmap alone. getImageSize re-encodes a bitmap only to
 * read its bounds, then fits them into a box between 150 and 400 pixels.
 */
package com.cyridor.library.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cyridor.library.StringUtils;
import com.cyridor.library.file.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtils {
    /**
     * 对bitmap进行采样，目的是缩放load bitmap的分辨率到指定大小
     */
    public static Bitmap decodeSampledBitmap(String pathName, int reqWidth,
                                      int reqHeight) {
        // BitmapFactory.decodeFile会加载bitmap到内存
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 不加载bitmap到内存，只返回bitmap的边界，但是会把长宽存到options中
        options.inJustDecodeBounds = true;

        // RGB_565 stores two bytes per pixel instead of four, so the final decode below needs
        // about half the memory.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeFile(pathName, options);

        // 计算缩放值
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        int inSampleSize = 1;
        // The sample size doubles while half of each side, divided by it, still reaches the
        // requested size, so each decoded side stays at least as large as requested. Example: a
        // 4000x3000 file with a request of 300x300 halves to 2000x1500. The heights checked are
        // 1500, 750 and 375, each at least 300, and then 187 stops the loop. That gives 8 and a
        // 500x375 decode.
        if (options.outWidth > reqWidth || options.outHeight > reqHeight) {

            while (halfHeight / inSampleSize >= reqHeight
                    && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize <<= 1;
            }
        }
        options.inSampleSize = inSampleSize;
        // 把这个设成false，上面设成true的inJustDecodeBounds标志就自动失效了
        options.inJustDecodeBounds = false;
        // This second pass decodes the real pixels at the chosen sample size. decodeFile returns
        // null if the file can't be decoded.
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Only the copy decides the result. A thumbnail that fails to decode or save doesn't change
     * it. An empty path, a missing file or a directory returns false without copying anything.
     */
    public static boolean copyAndGenThumb(String oriPath, String destPath, String thumbPath, int thumbSize) {
        if (TextUtils.isEmpty(oriPath)) {
            return false;
        }
        File file = new File(oriPath);
        if (file.exists() && file.isFile()) {
            // 生成缩略图
            Bitmap bmp = decodeSampledBitmap(oriPath, thumbSize, thumbSize);
            if (bmp != null) {
                // saveBitmap recycles bmp, so bmp must not be used after this call.
                saveBitmap(bmp, thumbPath);
            }

            // 拷贝原图到聊天图片文件夹
            return FileUtils.copy(oriPath, destPath);
        }
        return false;
    }

    /**
     * 质量压到70
     */
    public static String saveBitmapQuality70(Bitmap bmp, String bitName) {
        // The two early returns leave bmp unrecycled. Past them, the finally block recycles it on
        // both the success path and the file-open failure path.
        if (null == bmp) return null;

        if (StringUtils.isEmpty(bitName)) return null;

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(new File(bitName));
            // 把位图输出到指定的文件中
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
            return bitName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                bmp.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same as saveBitmapQuality70, but at quality 100. The bitmap is always recycled, whatever the
     * outcome.
     */
    public static String saveBitmap(Bitmap bmp, String bitName) {
        // A null bitmap or an empty name returns null before anything is opened or recycled.
        if (null == bmp) return null;

        if (StringUtils.isEmpty(bitName)) return null;

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(new File(bitName));
            // 把位图输出到指定的文件中
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            return bitName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();

                }
                bmp.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The file name is the current time in milliseconds plus ".jpg", appended straight to cacheDir
     * with no separator added here. Two saves in the same millisecond write to the same path.
     * Unlike the other overload, this one doesn't recycle bmp.
     */
    public static String saveBitmap(Context context, Bitmap bmp) {
        FileOutputStream fos = null;
        String cacheDir = FileUtils.getAppCacheDir(context, "pic");
        if (StringUtils.isEmpty(cacheDir)) return null;

        String savePath = cacheDir + System.currentTimeMillis() + ".jpg";
        try {
            fos = new FileOutputStream(new File(savePath));
            // 把位图输出到指定的文件中
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            // A null result means the file couldn't be opened for writing.
            savePath = null;
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return savePath;
    }

    /**
     * Holds the display width and height in pixels that getImageSize computes.
     */
    public static class ImageSize {
        public int width;
        public int height;
    }

    public static ImageSize getImageSize(Bitmap bit) {

        if (bit == null || bit.isRecycled()) {
            return null;
        }

        ImageSize imageSize = new ImageSize();
        // The bitmap is encoded to JPEG at full quality only so that its bounds can be decoded
        // back. The dimensions read are the bitmap's own.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 100, os);

        byte[] jpegBytes = os.toByteArray();

        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, options);
        int x = options.outWidth;// 获得图片的实际高和宽。
        int y = options.outHeight;
        int maxw = 400;
        int maxh = 400;
        int minw = 150;
        int minh = 150;
        /*
         * 宽或高超过400时按比例缩小到400，否则使用原尺寸；
         * 原图较短的一边小于150时，把这一边设为150，
         * 另一边按比例计算，但不超过400。
         */

        if (x / maxw > y / maxh) {

            // The test above uses integer division, so it compares whole multiples of 400. An
            // 800x300 image gives 2 > 0 and takes this width-led branch. Any image under 400 on
            // both sides gives 0 > 0 and takes the height-led branch below.
            if (x >= maxw) {// 判断图片宽度是否超过限制的宽度
                imageSize.width = maxw;
                // Example: 1000x500 becomes width 400 and height 500*400/1000 = 200.
                imageSize.height = y * maxw / x;
            } else {
                // 否则，使用原图片尺寸。
                imageSize.width = x;
                imageSize.height = y;
            }
            // 如果原图高度小于最小高度
            if (y < minh) {
                // Example: 800x100 first gives 400x50. Then the height becomes 150, and ww =
                // 800*150/100 = 1200 is capped to 400, so the result is 400x150 and the aspect
                // ratio is not kept.
                imageSize.height = minh;// 我们把高度设置为最小高度。
                int ww = x * minh / y;// 按比例计算宽度。
                if (ww > maxw) {// 并且新的宽度不能大于最大宽度
                    imageSize.width = maxw;
                } else {
                    imageSize.width = ww;
                }
            }
        } else {
            // Example: 300x200 keeps 300x200. A 100x300 image gets width 150, and hh = 300*150/100
            // = 450 is capped to 400, giving 150x400.
            if (y >= maxh) {
                imageSize.height = maxh;
                imageSize.width = x * maxh / y;
            } else {
                imageSize.height = y;
                imageSize.width = x;

            }
            if (x < minw) {
                imageSize.width = minw;
                int hh = y * minw / x;
                if (hh > maxh) {
                    imageSize.height = maxh;
                } else {
                    imageSize.height = hh;
                }
            }
        }
        return imageSize;
    }
}
