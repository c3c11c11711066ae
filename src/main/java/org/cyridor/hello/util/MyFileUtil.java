package org.cyridor.hello.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.cyridor.library.file.FileUtils;

import java.io.File;
import java.net.URLConnection;

/**
 * New files for the camera, and what a picked file is.
 */
public class MyFileUtil {

    /**
     * A new, not yet existing, JPEG file in the app's picture folder.
     */
    public File createIconFileJpg() {
        return new File(FileUtils.picDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * A new, not yet existing, MP4 file in the app's video folder.
     */
    public File createVideoFile() {
        String dir = FileUtils.createDirIfNotExist(FileUtils.getMainDirectory() + File.separator + "video");
        return new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
    }

    /**
     * The file system path of a file: or content: Uri (content: through the media store's
     * _data column), or null when it has none.
     */
    public static String getFileRealPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return WebViewUtils.getRealPathFromUri(context, uri);
    }

    /**
     * One of the FileTypeEnum values, judged by the file name's extension, or "" when it is none
     * of them.
     */
    @FileTypeEnum
    public static String getFileType(String filePath) {
        String mime = filePath == null ? null : URLConnection.guessContentTypeFromName(filePath);
        if (mime == null) {
            return "";
        }
        if ("image/gif".equals(mime)) {
            return FileTypeEnum.GIF;
        }
        if (mime.startsWith("image/")) {
            return FileTypeEnum.STATIC_IMAGE;
        }
        if (mime.startsWith("audio/")) {
            return FileTypeEnum.AUDIO;
        }
        if (mime.startsWith("video/")) {
            return FileTypeEnum.VIDEO;
        }
        return "";
    }
}
