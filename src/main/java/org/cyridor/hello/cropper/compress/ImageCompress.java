package org.cyridor.hello.cropper.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyridor.library.file.FileUtils;
import com.cyridor.library.log.JMLog;

import org.cyridor.commonlibrary.pool.AppExecutors;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Compresses one image to a JPEG of at most the given size in KB:
 * ImageCompress.with(context).load(path).setCompressMaxSize(500).setCompressListener(l).launch().
 * The work runs on the disk thread; the listener is called on the main thread.
 */
public final class ImageCompress {
    /** Longest side of the decoded picture before the quality steps. */
    private static final int MAX_SIDE = 1920;

    private final Context context;
    private InputStreamProvider provider;
    private int maxSizeKb = 500;
    private OnCompressListener listener;

    private ImageCompress(Context context) {
        this.context = context;
    }

    public static ImageCompress with(Context context) {
        return new ImageCompress(context);
    }

    public ImageCompress load(final String path) {
        provider = new InputStreamProvider() {
            @Override
            public InputStream open() throws IOException {
                return new FileInputStream(path);
            }

            @Override
            public String getPath() {
                return path;
            }
        };
        return this;
    }

    public ImageCompress setCompressMaxSize(int maxSizeKb) {
        this.maxSizeKb = maxSizeKb;
        return this;
    }

    public ImageCompress setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onStart();
            }
        });
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = compress();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onSuccess(file);
                        }
                    });
                } catch (final Exception e) {
                    JMLog.e("compress " + (provider == null ? null : provider.getPath()) + " : " + e);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onError(e);
                        }
                    });
                }
            }
        });
    }

    private File compress() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = provider.open()) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample <<= 1;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = provider.open()) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("can't decode " + provider.getPath());
        }

        // Quality drops by 5 from 90 until the JPEG fits, but not below 10.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() / 1024 > maxSizeKb && quality > 10) {
            out.reset();
            quality -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();

        File file = new File(FileUtils.getAppCacheDir(context, "compress"), System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        }
        return file;
    }

    private static void post(Runnable runnable) {
        AppExecutors.getInstance().mainThread().post(runnable);
    }
}
