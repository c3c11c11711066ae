/*
 * Wraps Glide to load images into ImageViews. It can also deliver bitmaps asynchronously through
 * the OnCompleted callback, or synchronously by blocking on Glide's submit future. loadImage
 * forwards to loadImageView or download, and loadBitmap forwards to syncDownload. loadChatImage
 * loads the image once to size the view with BitmapUtils.getImageSize, then loads the same
 * drawable into the view.
 */
package com.cyridor.library.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyridor.library.StringUtils;

import org.cyridor.hello.R;

import java.io.File;
import java.util.concurrent.ExecutionException;

public final class ImageLoaderUtils {

    public static void loadImageView(Context context, String url,
                                     ImageView imageView) {
        // An empty url returns without touching the view, so whatever it already shows stays.
        if (StringUtils.isEmpty(url)) {
            return;
        }

        Glide.with(context).load(url).into(imageView);
    }

    public static void loadImageView(Context context, File file,
                                     ImageView imageView) {
        if (file == null) return;

        Glide.with(context).load(file).into(imageView);
    }

    public static void loadImageView(Context context, int resId,
                                     ImageView imageView) {
        // resId is loaded as an Android resource id.
        Glide.with(context).load(resId).into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        loadImageView(context, url, imageView);
    }

    /**
     * Loads url as a bitmap for the callback, the same as download.
     */
    public static void loadImage(Context context, String url, OnCompleted callback) {
        download(context, url, callback);
    }

    /**
     * Blocking, the same as syncDownload(context, url): call it off the main thread.
     */
    public static Bitmap loadBitmap(Context context, String url) {
        return syncDownload(context, url);
    }

    /**
     * skipMemoryCache(false) keeps Glide's memory cache in use. An empty url loads the default
     * user icon directly, rather than relying on the error drawable.
     */
    public static void loadWithError(Context context, String url, ImageView iv) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_loading)
                .error(R.drawable.default_user_icon).skipMemoryCache(false);

        Object model = !TextUtils.isEmpty(url) ? url
                : R.drawable.default_user_icon;
        Glide.with(context).load(model).apply(options).into(iv);
    }

    public static void loadImageViewSize(Context context, String url,
                                         ImageView imageView, int width, int height) {

    }

    public static void loadImageViewDefaultImage(Context context, String url,
                                                 ImageView imageView, int thumbWidth, int thumbHeight) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

    }

    public static void loadImageViewCrop(Context context, String url,
                                         ImageView imageView) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

    }

    /**
     * 同步下载
     *
     * @param height  -1为原图
     */

    public static Bitmap syncDownload(Context context, String url, int width, int height) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        try {
            // A target size is requested only when both values are positive. Otherwise submit()
            // with no size asks for the original dimensions. get() blocks the calling thread until
            // the load finishes.
            if (width > 0 && height > 0) {
                return Glide.with(context).asBitmap().load(url).submit(width, height).get();
            } else {
                return Glide.with(context).asBitmap().load(url).submit().get();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap syncDownload(Context context, String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        // Passing -1, -1 takes the original-size branch.
        return syncDownload(context, url, -1, -1);
    }

    public static void download(Context context, String url, final OnCompleted callback) {
        // With no callback nothing is loaded. With an empty url, onError is called at once on the
        // calling thread. Only onComplete is wired to the Glide target below.
        if (callback == null) {
            return;
        }

        if (StringUtils.isEmpty(url)) {
            callback.onError();
        } else {
            // SimpleTarget built without a size requests the image at its original dimensions.
            Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    callback.onComplete(resource);
                }
            });
        }

    }

    /**
     * 异步接口
     */
    public interface OnCompleted {
        void onComplete(Bitmap bitmap);

        void onError();
    }

    /**
     * The first load goes into a SimpleTarget, so the view is left untouched until the image is
     * ready.
     */
    public static void loadChatImage(Context mContext, String mImgPath, final ImageView mImage) {
        final RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_img_failed)
                .error(R.drawable.default_img_failed);

        Glide.with(mContext).load(mImgPath).apply(options).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource,
                                        Transition<? super Drawable> transition) {
                // The cast requires a BitmapDrawable. getImageSize turns the bitmap into a width
                // and height within the 150 to 400 pixel box.
                BitmapUtils.ImageSize size = BitmapUtils.getImageSize(((BitmapDrawable) resource).getBitmap());
                // The cast requires the ImageView to have RelativeLayout.LayoutParams, that is, to
                // sit in a RelativeLayout.
                RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) mImage.getLayoutParams();
                thumbParams.width = size.width;
                thumbParams.height = size.height;
                mImage.setLayoutParams(thumbParams);
                // The loaded drawable is sent through Glide again into the resized view, with the
                // same placeholder and error options.
                Glide.with(mContext).load(resource).apply(options).into(mImage);
            }
        });
    }
}
