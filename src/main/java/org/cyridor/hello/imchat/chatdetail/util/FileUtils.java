package org.cyridor.hello.imchat.chatdetail.util;

import java.io.File;

/**
 * File helpers of the chat screen.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * Size in bytes; 0 for a missing file or a folder.
     */
    public static long getFileLength(File file) {
        if (file == null || !file.isFile()) {
            return 0;
        }
        return file.length();
    }
}
