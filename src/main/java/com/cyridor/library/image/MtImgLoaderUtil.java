/*
 * Loads images into views in the background. displayImage tags the view with its url and queues a
 * DownLoadImageRunnable on a six-thread pool. The task looks in an in-memory LRU first, then in
 * the MtCacheUtils disk cache, then reads a local path or an HTTP url. A fresh image is decoded
 * twice: once for its bounds to pick a sample size, then for its pixels. The result is stored
 * JPEG-encoded on disk and kept in memory. Results reach the view through a Handler, which applies
 * a bitmap only while the view's tag still equals that url.
 */
package com.cyridor.library.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MtImgLoaderUtil {
    /**
     * Message codes posted from worker threads to the handler.
     */
    private static final int START = 0x100;
    private static final int SUCCESS = 0x101;
    private static volatile MtImgLoaderUtil imageLoader;
    /**
     * Six worker threads, so several images load at once and may finish in any order.
     */
    private static ExecutorService downloadImage = Executors.newFixedThreadPool(6);
    /**
     * Built without an explicit Looper, so it binds to the Looper of the thread that first calls
     * getImageLoader; that thread must have one, and every message is handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START: {
                    BitmapInfo bitmapInfo = (BitmapInfo) msg.obj;
                    // START is posted before any cache lookup, so onStart fires even when the
                    // image comes from memory.
                    if (bitmapInfo.displayCallback != null) {
                        bitmapInfo.displayCallback.onStart();
                    }
                }
                break;
                case SUCCESS: {
                    BitmapInfo bitmapInfo = (BitmapInfo) msg.obj;
                    // Skips stale results. Say a view was tagged "a", then reused for "b": the
                    // result for "a" arrives while the tag is "b", and nothing is set.
                    if (bitmapInfo.view != null && bitmapInfo.bitmap != null && bitmapInfo.view.getTag() != null && bitmapInfo.view.getTag().equals(bitmapInfo.url)) {
                        if (bitmapInfo.view instanceof ImageView) {
                            ((ImageView) bitmapInfo.view).setImageBitmap(bitmapInfo.bitmap);
                        } else {
                            // Views that are not ImageViews receive the bitmap as their
                            // background.
                            bitmapInfo.view.setBackground(new BitmapDrawable(bitmapInfo.bitmap));
                        }

                    }
                    // The callback runs even when the tag check above skipped the view.
                    if (bitmapInfo.displayCallback != null) {
                        bitmapInfo.displayCallback.onSuccess(bitmapInfo.bitmap);
                    }
                }
                break;
            }
        }

        ;
    };

    /**
     * Called on the handler's thread. When loading throws, the task ends without posting SUCCESS,
     * so onSuccess is not called.
     */
    public interface DisplayCallback {
        void onStart();//开始

        void onSuccess(Bitmap bitmap);
    }

    /**
     * Carries a result from a worker to the handler; bitmap is null in START messages.
     */
    private static class BitmapInfo {
        String url;
        Bitmap bitmap;
        DisplayCallback displayCallback;
        View view;

        BitmapInfo(String url, Bitmap bitmap, View view, DisplayCallback displayCallback) {
            this.url = url;
            this.bitmap = bitmap;
            this.view = view;
            this.displayCallback = displayCallback;
        }

        @Override
        public String toString() {
            return "BitmapInfo [url=" + url + ", Bitmap=" + bitmap + ", displayCallback=" + displayCallback + "]";
        }
    }

    /**
     * Memory cache owned by this loader instance.
     */
    private ImageLrucache imageLrucache = new ImageLrucache();

    public static MtImgLoaderUtil getImageLoader() {
        if (imageLoader == null) {
            synchronized (MtImgLoaderUtil.class) {
                if (imageLoader == null) {
                    imageLoader = new MtImgLoaderUtil();
                }
            }
        }
        return imageLoader;
    }

    /**
     * A null view or an empty url is ignored without any callback.
     */
    public void displayImage(View displayView, String url) {
        if ((displayView != null) && (!TextUtils.isEmpty(url))) {
            downloadImage.execute(new DownLoadImageRunnable(displayView, url));
        }
    }

    public void displayImage(View displayView, String url, DisplayCallback displayCallback) {
        if ((displayView != null) && (!TextUtils.isEmpty(url))) {
            downloadImage.execute(new DownLoadImageRunnable(displayView, url, displayCallback));
        }
    }

    private class DownLoadImageRunnable implements Runnable {
        private View displayView;
        private String url;
        private MtImgLoaderUtil.DisplayCallback displayCallback;

        DownLoadImageRunnable(View displayView, String url) {
            this.displayView = displayView;
            this.url = url;
            // The tag is set on the calling thread before queueing, so the latest displayImage
            // call for a view decides which result the handler accepts.
            displayView.setTag(url);
        }

        DownLoadImageRunnable(View displayView, String url, MtImgLoaderUtil.DisplayCallback displayCallback) {
            this.displayView = displayView;
            this.url = url;
            displayView.setTag(url);
            this.displayCallback = displayCallback;
        }

        @Override
        public void run() {
            Message.obtain(handler, START, new BitmapInfo(url, null, displayView, displayCallback)).sendToTarget();
            InputStream inputStream = null;
            // The url serves as the key for both the memory cache and the disk cache.
            String key = url;
            try {
                Bitmap bitmap = imageLrucache.get(key);
                if (bitmap == null) {
                    File file = MtCacheUtils.getInstance().get(key);
                    // A disk hit is decoded at full size with no sampling.
                    if (file != null && file.exists()) {
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (bitmap != null) {
                            imageLrucache.add(key, bitmap);
                        }
                    }
                }


                if (bitmap != null) {
                    BitmapInfo bitmapInfo = new BitmapInfo(url, bitmap, displayView, displayCallback);
                    Message.obtain(handler, SUCCESS, bitmapInfo).sendToTarget();
                } else {
                    // A url starting with "/" is read as a local file path. Anything else is
                    // opened as a URL with 10-second connect and read timeouts.
                    if(url.startsWith("/")){
                        inputStream=new FileInputStream(key);
                    }else{
                        URL url_inst = new URL(url);
                        HttpURLConnection urlConnection = (HttpURLConnection) url_inst.openConnection();
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setReadTimeout(10000);
                        inputStream = urlConnection.getInputStream();
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The bounds pass fills only outWidth and outHeight but consumes the stream,
                    // which is why the source is closed and opened again below.
                    options.inJustDecodeBounds = true;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    BitmapFactory.decodeStream(inputStream, null, options);
                    // Before layout a view can report 0, so the screen size is used instead.
                    int width = displayView.getWidth();
                    int height = displayView.getHeight();
                    if (width <= 0) {
                        width = displayView.getResources().getDisplayMetrics().widthPixels;
                    }
                    if (height <= 0) {
                        height = displayView.getResources().getDisplayMetrics().heightPixels;
                    }
                    // Example: a 4000x3000 image for a 1080x1920 view gives ratios 3.70 and 1.56.
                    // The larger rounds to 4, so the decode is about 1000x750.
                    if ((options.outWidth > width) || (options.outHeight > height)) {
                        double width_perc = options.outWidth * 1.0 / width;
                        double height_perc = options.outHeight * 1.0 / height;
                        options.inSampleSize = ((int) Math.round(Math.max(width_perc, height_perc)));
                    } else {
                        options.inSampleSize = 1;
                    }
                    options.inJustDecodeBounds = false;
                    inputStream.close();
                    if(url.startsWith("/")){
                        inputStream=new FileInputStream(key);
                    }else{
                        URL url_inst = new URL(url);
                        HttpURLConnection urlConnection = (HttpURLConnection) url_inst.openConnection();
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setReadTimeout(10000);
                        inputStream = urlConnection.getInputStream();
                    }
                    // If this decode returns null, compress throws, and the catch below ends the
                    // task without posting SUCCESS.
                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The downscaled bitmap is re-encoded at JPEG quality 100, so later disk hits
                    // read this smaller copy rather than the source.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    MtCacheUtils.getInstance().add(key, baos.toByteArray());
                    BitmapInfo bitmapInfo = new BitmapInfo(url, bitmap, displayView, displayCallback);
                    imageLrucache.add(key, bitmap);

                    Message.obtain(handler, SUCCESS, bitmapInfo).sendToTarget();

                }
            } catch (Exception e) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

        }
    }

    /**
     * Keyed by the url's hashCode and limited to one eighth of the heap's maximum size, measured
     * in bytes. For example, with a 256 MB maximum the budget is 32 MB. A bitmap with 2000 row
     * bytes and height 750 counts as 1,500,000.
     */
    private class ImageLrucache {
        private LruCache<Integer, Bitmap> lruCache;

        ImageLrucache() {
            int maxSize = (int) (Runtime.getRuntime().maxMemory() * 1.0 / 8);
            lruCache = new LruCache<Integer, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(Integer key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }

        /**
         * An empty key is neither stored nor looked up.
         */
        public void add(String key, Bitmap bitmap) {
            if (TextUtils.isEmpty(key)) {
                return;
            }
            lruCache.put(key.hashCode(), bitmap);
        }

        public Bitmap get(String key) {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            return lruCache.get(key.hashCode());
        }
    }

}
