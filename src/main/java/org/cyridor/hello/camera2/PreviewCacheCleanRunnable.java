/*
 * Cleans the app's main storage directory when run. Every non-hidden file, and every directory
 * except "svd", is deleted unless its absolute path was registered with inUse. Inside "svd",
 * entries that are not .mp4 files, or are older than maxTime, are removed. The remaining videos
 * are sorted newest first and kept only until a count or total-size limit is passed. Builder sets
 * the limits, and inUse, useOver and clearAll change the retained set, possibly from other
 * threads.
 */
package org.cyridor.hello.camera2;

import android.text.TextUtils;

import com.cyridor.library.file.FileUtils;
import com.cyridor.library.log.JMLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PreviewCacheCleanRunnable implements Runnable{
    private final int maxNumber;

    /**
     * Size limit in kilobytes, compared with the running total of kept videos.
     */
    private final long maxSize;

    /**
     * Age limit in milliseconds.
     */
    private final long maxTime;


    /**
     * Absolute paths that the checker keeps from being deleted.
     */
    private final CopyOnWriteArraySet<String> except;
    private final List<String> retainedFiles;



    PreviewCacheCleanRunnable(Builder builder) {
        this.maxTime = builder.maxTime;
        this.maxNumber = builder.clearNumber;
        this.maxSize = builder.clearSize;

        this.except = new CopyOnWriteArraySet<>();
        this.retainedFiles = new ArrayList<>();
    }

    @Override
    public void run() {
        File mainDir = new File(FileUtils.getMainDirectory());
        if (!mainDir.isDirectory()) {
            JMLog.e("unexpected main dir : " + mainDir.getPath());
            return;
        }
        File[] files = mainDir.listFiles();
        // Nothing to do if the directory is empty or cannot be listed.
        if (files == null || files.length <= 0) return;

        FileUtils.Checker checker = null;
        // A checker is always built, so paths registered after cleanup starts are still kept.
        // except is a copy-on-write set, so inUse and useOver may run on other threads during cleanup.
        {
            checker = new FileUtils.Checker() {
                @Override
                public boolean needRetain(File file) {
                    return except.contains(file.getAbsolutePath());
                }
            };
        }

        for (File file : files) {
            // Hidden plain files are left alone; directories go through FileUtils.delete with the
            // checker, except "svd", which follows the rules below.
            if ((file.exists() && file.isFile() && !file.isHidden())
                    || (file.exists() && file.isDirectory() && !"svd".equals(file.getName()))) {
                if (checker == null) FileUtils.delete(file);
                else FileUtils.delete(file, checker);
            }
        }

        File svdCacheDir = new File(FileUtils.getMainDirectory() + File.separator + "svd");
        files = svdCacheDir.listFiles();
        if (files != null && files.length > 0) {
            List<File> filterSVD = new ArrayList<>();
            for (File file : files) {
                String fileName = file.getName();
                if (TextUtils.isEmpty(fileName) || !file.isFile()
                        || !fileName.endsWith("mp4")
                        || (System.currentTimeMillis() - file.lastModified() >= maxTime)) {
                    FileUtils.delete(file);
                    continue;
                }
                filterSVD.add(file);
            }
            if (filterSVD.isEmpty()) return;
            // Sorted newest first, so the limits below keep the most recent videos.
            Collections.sort(filterSVD, FILE_COMPARATOR);
            for (int i = 0, count = 0, sumKb = 0; i < filterSVD.size(); i++) {
                // The limits are tested before the current file is counted. With maxNumber 500,
                // files 1 to 501 are kept and the 502nd onward are deleted, and the last kept file
                // may push the total past maxSize.
                if (sumKb > maxSize || count > maxNumber) {
                    FileUtils.delete(filterSVD.get(i));
                } else {
                    sumKb += (filterSVD.get(i).length() / 1024);
                    count++;
                }
            }
            filterSVD.clear();
        }
    }

    public void inUse(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) return;
        except.add(videoPath);
    }

    public void useOver(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) return;
        except.remove(videoPath);
    }

    public void clearAll() {
        except.clear();
    }

    private static final Comparator<File> FILE_COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(File left, File right) {
            // The arguments are swapped so that later modification times sort first.
            return Long.compare(right.lastModified(), left.lastModified());
        }
    };

    public static class Builder {
        // 默认历史文件保留3天
        private long maxTime = 3L * 24 * 60 * 60 * 1000;
        // 默认历史文件最多保留500个
        private int clearNumber = 500;

        /**
         * 2048 * 1024 = 2,097,152 KB, that is 2 GB of kept videos by default.
         */
        private long clearSize = 2048 * 1024;

        public Builder forTime(long maxTime) {
            // Takes days: forTime(3) gives 259,200,000 ms.
            this.maxTime = maxTime * 24 * 60 * 60 * 1000;
            return this;
        }

        public Builder forNum(int maxNumber) {
            this.clearNumber = maxNumber;
            return this;
        }

        public Builder forSize(long maxSize) {
            this.clearSize = maxSize;
            return this;
        }


        public PreviewCacheCleanRunnable build() {
            return new PreviewCacheCleanRunnable(this);
        }


    }
}
