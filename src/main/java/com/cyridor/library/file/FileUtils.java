package com.cyridor.library.file;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.cyridor.library.log.JMLog;

/**
 * The app's folders on external storage (main directory "cyridor", with "pic" and "thumbnail"
 * under it) and the file operations the app needs.
 */
public final class FileUtils {
    private static final String MAIN_DIR = "cyridor";

    private FileUtils() {
    }

    /** Decides whether a file is kept when a folder is deleted. */
    public interface Checker {
        boolean needRetain(File file);
    }

    public static String getMainDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MAIN_DIR;
    }

    public static String picDir() {
        return createDirIfNotExist(getMainDirectory() + File.separator + "pic");
    }

    public static String thumbnailDir() {
        return createDirIfNotExist(getMainDirectory() + File.separator + "thumbnail");
    }

    /** Creates the main directory and its sub folders. */
    public static void init() {
        createDirIfNotExist(getMainDirectory());
        picDir();
        thumbnailDir();
    }

    public static String createDirIfNotExist(String dir) {
        File file = new File(dir);
        if (!file.isDirectory() && !file.mkdirs()) {
            JMLog.w("can't create dir " + dir);
        }
        return dir;
    }

    public static String getAppCacheDir(Context context, String name) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        return createDirIfNotExist(base.getAbsolutePath() + File.separator + name);
    }

    public static boolean copy(String oriPath, String destPath) {
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            createDirIfNotExist(dest.getParent());
        }
        try (InputStream in = new FileInputStream(oriPath); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            JMLog.e("copy " + oriPath + " : " + e);
            return false;
        }
    }

    public static void deleteFile(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    public static void delete(File file) {
        delete(file, null);
    }

    /** Deletes a file or a folder with all it holds, except what the checker retains. */
    public static void delete(File file, Checker checker) {
        if (checker != null && checker.needRetain(file)) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, checker);
            }
        }
        file.delete();
    }

    public static String readAssets(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            JMLog.e("readAssets " + name + " : " + e);
            return null;
        }
    }

    /**
     * A path under the main directory, built one name at a time:
     * Path.getInstance().dir("tmp").dir("x").file("y.mp4").gen().
     */
    public static final class Path {
        private final String path;

        private Path(String path) {
            this.path = path;
        }

        public static Path getInstance() {
            return new Path(getMainDirectory());
        }

        public Path dir(String name) {
            return new Path(path + File.separator + name);
        }

        public Path file(String name) {
            return new Path(path + File.separator + name);
        }

        /** Creates the parent folders and answers the path. */
        public String gen() {
            File parent = new File(path).getParentFile();
            if (parent != null) {
                createDirIfNotExist(parent.getAbsolutePath());
            }
            return path;
        }
    }
}
