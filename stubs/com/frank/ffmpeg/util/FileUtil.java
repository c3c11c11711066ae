// Stand-in for the FFmpegAndroid demo classes (never published to a registry): plain Java in their package with only the members the app calls.
package com.frank.ffmpeg.util;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class FileUtil {

    /**
     * Writes an ffmpeg concat list: one "file '<path>'" line per entry, in order.
     * Returns the list file path, or null when it cannot be written.
     */
    public static String createListFile(String listPath, List<String> fileList) {
        if (listPath == null || fileList == null || fileList.isEmpty()) return null;
        try (FileWriter writer = new FileWriter(listPath, false)) {
            for (String path : fileList) {
                writer.write("file '" + path + "'\n");
            }
            return listPath;
        } catch (IOException e) {
            return null;
        }
    }
}
