package org.cyridor.hello.chat.cache;

import android.content.Context;
import android.text.TextUtils;

import com.cyridor.library.file.FileUtils;
import com.cyridor.library.log.JMLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cyridor.commonlibrary.net.CommonClient;
import org.cyridor.commonlibrary.pool.AppExecutors;

/**
 * Local cache of the played videos, in the app cache folder "video-cache". A video is kept under
 * the MD5 of its URL once it has been saved whole; until then its URL is played as it is.
 */
public class ProxyVideoCacheManager {

    private static final String CACHE_DIR_NAME = "video-cache";
    private static ProxyVideoCacheManager sharedProxy;

    private final Context context;

    private ProxyVideoCacheManager(Context context) {
        this.context = context;
    }

    public static synchronized ProxyVideoCacheManager getProxy(Context context) {
        if (sharedProxy == null) {
            sharedProxy = new ProxyVideoCacheManager(context.getApplicationContext());
        }
        return sharedProxy;
    }

    /**
     * The path of the saved copy of url, or url itself when no whole copy is saved.
     */
    public String getProxyUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        File file = cacheFile(context, url);
        return file.exists() ? file.getAbsolutePath() : url;
    }

    boolean isCached(String url) {
        return !TextUtils.isEmpty(url) && cacheFile(context, url).exists();
    }

    /**
     * Downloads url into the cache, blocking. The file is written under a temporary name and
     * renamed when complete, so a half-written file is never played.
     */
    boolean cache(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        File target = cacheFile(context, url);
        if (target.exists()) {
            return true;
        }
        File temp = new File(target.getAbsolutePath() + ".download");
        if (CommonClient.downloadFile(url, temp.getAbsolutePath()) && temp.renameTo(target)) {
            JMLog.d("video cached: " + url);
            return true;
        }
        temp.delete();
        return false;
    }

    /**
     * Deletes every saved video on the disk thread.
     */
    public static void clearAllCache(Context context) {
        final File dir = new File(FileUtils.getAppCacheDir(context, CACHE_DIR_NAME));
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.delete(dir);
            }
        });
    }

    private static File cacheFile(Context context, String url) {
        // getAppCacheDir creates the folder again if clearAllCache has removed it.
        return new File(FileUtils.getAppCacheDir(context, CACHE_DIR_NAME), md5(url));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(text.hashCode());
        }
    }
}
