package com.cyridor.library.oss;

import android.content.Context;

import com.cyridor.library.StringUtils;
import com.cyridor.library.yun.net.oss.Saver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Uploads the app's files to the store (Saver) and answers their addresses. Object keys are made
 * here: "<kind>/<yyyyMMdd>/<uuid><suffix>" by default, "<kind>/<uuid><suffix>" for a one-part
 * path, "<dir>/<uuid><suffix>" under a caller's directory, or exactly the caller's name. The sync
 * and upload calls block and give null when the upload fails.
 */
public final class OssSaver {

    public interface SaveCallback {
        /**
         * The file is saved at this address.
         */
        void saved(String path);
    }

    private static final String KIND_IMAGE = "images";
    private static final String KIND_VIDEO = "videos";
    private static final String KIND_VOICE = "voices";
    private static final String KIND_FILE = "files";

    private static volatile OssSaver instance;

    private OssSaver() {
    }

    public static OssSaver getInstance() {
        if (instance == null) {
            synchronized (OssSaver.class) {
                if (instance == null) {
                    instance = new OssSaver();
                }
            }
        }
        return instance;
    }

    /**
     * Readies the store.
     */
    public void init(Context context) {
        Saver.getInstance().init(context);
    }

    /**
     * Uploads the file, then tells the callback its address; nothing is told when it fails.
     */
    public void send(String path, SaveCallback callback) {
        String url = sync(path);
        if (url != null) {
            callback.saved(url);
        }
    }

    /**
     * Uploads under the kind its suffix tells (image, video, voice or other file).
     */
    public String sync(String path) {
        return sync(new ObjectNameBuilder().kind(kindOf(path)).filePath(path));
    }

    public String sync(ObjectNameBuilder builder) {
        return Saver.getInstance().put(builder.build(), builder.filePath);
    }

    public String syncImage(String path) {
        return sync(new ObjectNameBuilder().image().filePath(path));
    }

    public String syncVideo(String path) {
        return sync(new ObjectNameBuilder().video().filePath(path));
    }

    public String syncVideo(String path, String dir) {
        return Saver.getInstance().put(inDir(dir, path), path);
    }

    public String syncVoice(String path, String dir) {
        return Saver.getInstance().put(inDir(dir, path), path);
    }

    /**
     * @param name     a directory when isDir, else the object's whole key
     * @param isDir    true: a new name is made in the directory name
     */
    public String syncImageNamed(String path, String name, boolean isDir) {
        return Saver.getInstance().put(isDir ? inDir(name, path) : name, path);
    }

    /**
     * @param name the object's whole key
     */
    public String syncVideoNamed(String path, String name) {
        return Saver.getInstance().put(name, path);
    }

    public String uploadImage(String path, String dir) {
        return Saver.getInstance().put(inDir(dir, path), path);
    }

    public String uploadMedia(String path, String dir) {
        return Saver.getInstance().put(inDir(dir, path), path);
    }

    public String uploadFile(String path, String dir) {
        return Saver.getInstance().put(inDir(dir, path), path);
    }

    /**
     * A new name in dir; an empty dir puts it at the top.
     */
    private static String inDir(String dir, String path) {
        String name = UUID.randomUUID().toString().replace("-", "") + suffix(path);
        return StringUtils.isEmpty(dir) ? name : dir + "/" + name;
    }

    /**
     * ".jpg" of "a/b.jpg"; "" when the name has no dot.
     */
    private static String suffix(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot).toLowerCase(Locale.US);
    }

    private static String kindOf(String path) {
        switch (suffix(path)) {
            case ".jpg":
            case ".jpeg":
            case ".png":
            case ".webp":
            case ".gif":
                return KIND_IMAGE;
            case ".mp4":
            case ".3gp":
                return KIND_VIDEO;
            case ".amr":
            case ".aac":
            case ".mp3":
            case ".wav":
                return KIND_VOICE;
            default:
                return KIND_FILE;
        }
    }

    /**
     * Names one object: its kind, whether the key skips the date part, and the file.
     */
    public static class ObjectNameBuilder {
        private String kind = KIND_FILE;
        private boolean onePart = false;
        private String filePath;

        public ObjectNameBuilder image() {
            return kind(KIND_IMAGE);
        }

        public ObjectNameBuilder video() {
            return kind(KIND_VIDEO);
        }

        public ObjectNameBuilder vioce() {
            return kind(KIND_VOICE);
        }

        private ObjectNameBuilder kind(String kind) {
            this.kind = kind;
            return this;
        }

        /**
         * "<kind>/<name>" instead of "<kind>/<yyyyMMdd>/<name>".
         */
        public ObjectNameBuilder onePartPath() {
            this.onePart = true;
            return this;
        }

        public ObjectNameBuilder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        private String build() {
            String dir = onePart ? kind
                    : kind + "/" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            return inDir(dir, filePath);
        }
    }
}
