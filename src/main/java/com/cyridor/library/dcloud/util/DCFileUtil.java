/*
 * Wraps java.io file handling for path strings: existence checks, deletion, whole-file writes and
 * whole-file reads, each treating a null or blank path as a no-op or a false/null result. write
 * and read go through the private getFile(String), which creates missing parent directories and an
 * empty file. The public getFile(File, String...) only builds a path. I/O errors are printed, not
 * thrown.
 */
package com.cyridor.library.dcloud.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * 文件相关操作
 */
public class DCFileUtil {
    /**
     * Buffer size in bytes for each read call in read().
     */
    private static final int READ_FILE_ONCE_LENGTH = 1024;

    /**
     * 判断文件是否存在
     * @param path
     *          文件地址
     * @return
     */
    public static boolean isFileExist(String path) {
        boolean hasFile = false;
        // Blank paths (null or whitespace only) return false without touching the file system.
        if (!DCStrUtil.isEmpty(path)) {
            try {
                hasFile = new File(path).exists();
            } catch (Exception e) {
                hasFile = false;
            }
        }
        return hasFile;
    }

    /**
     * 获取文件，如果文件已存在，则直接返回，如果文件不存在，则先创建
     * @param path
     *          文件路径
     * @return
     */
    private static File getFile(String path) {
        File file = null;
        if (!DCStrUtil.isEmpty(path)) {
            file = new File(path);
            // Parents are created first because createNewFile fails when the directory is missing;
            // the mkdirs result is ignored.
            if (file.getParentFile() != null && !file.getParentFile().exists())
                file.getParentFile().mkdirs();
            if (!file.exists())
                try {
                    // If creation fails the exception is printed and the File is still returned,
                    // so callers only see the failure on their next I/O.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return file;
    }

    /**
     * 删除文件
     * @param path
     *          文件路径
     */
    public static void deleteFile(String path) {
        if (!DCStrUtil.isEmpty(path)) {
            File file = new File(path);
            // Directories are left alone; only existing regular files are deleted, and the delete
            // result is discarded.
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * 写文件
     * @param path
     *          文件路径
     * @param data
     *          写入的数据
     * @return
     */
    public static boolean write(String path, byte[] data) {
        boolean isWriteSuccess = false;
        // Empty data is refused: write(path, new byte[0]) returns false and leaves any existing
        // file untouched.
        if (true != DCStrUtil.isEmpty(path)
                && true != DCStrUtil.isEmpty(data)) {
            File file = getFile(path);
            try {
                // FileOutputStream without append truncates, so the file ends up holding exactly
                // data; try-with-resources closes it even if write throws.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(data);
                }
                isWriteSuccess = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isWriteSuccess;
    }

    /**
     * 读文件
     * @param path 文件路径
     * @return 读取的数据
     */
    public static byte[] read(String path) {
        byte[] byteDatas = null;
        // The existence check runs before getFile, so read never creates a file for a missing path
        // and returns null instead.
        if (!DCStrUtil.isEmpty(path) && DCFileUtil.isFileExist(path)) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(DCFileUtil.getFile(path));

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] datas = new byte[READ_FILE_ONCE_LENGTH];
                int dataLength;
                // available() drives the loop; an existing empty file skips it and yields a
                // zero-length array rather than null.
                if (fis.available() > 0) {
                    while (fis.available() > 0) {
                        dataLength = fis.read(datas);
                        byteArrayOutputStream.write(datas, 0, dataLength);
                    }
                }
                byteArrayOutputStream.flush();
                byteDatas = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return byteDatas;
    }

    /**
     * 以目录为起点，依次拼接各级名称得到文件
     * @param directory
     * @param names
     * @return
     */
    public static File getFile(final File directory, final String... names) {
        Objects.requireNonNull(directory, "directorydirectory must not be null");
        Objects.requireNonNull(names, "names must not be null");
        File file = directory;
        for (final String name : names) {
            // Each name is resolved under the previous file: (/sdcard, "a", "b") gives
            // /sdcard/a/b, and with no names the directory itself is returned.
            file = new File(file, name);
        }
        return file;
    }
}
