/*
 * Copies a map style asset into the app files directory as map_style.txt and points MapView at
 * that path. "black" selects custom_test.txt and "wihte" selects custom_white.txt. The whole asset
 * is read into one buffer and written over any earlier file. An IOException is printed, both
 * streams are closed in finally, and the style path is set only if every step before it succeeded.
 */
package org.cyridor.hello.chat.map;

import android.content.Context;

import com.baidu.mapapi.map.MapView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MapCustomFile {

    private InputStream inputStream;

    public static void setMapCustomFile(Context context, String style) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // style is compared with equals on itself, so it must not be null.
            if (style.equals("black")) {
                inputStream = context.getAssets().open("custom_test.txt");

            } else if (style.equals("wihte")) {
                inputStream = context.getAssets().open("custom_white.txt");

            }
            //将获得到的样式资源文件写入到files目录下，文件名为map_style.txt
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);
            String dirPath = context.getFilesDir().getAbsolutePath(); //获得包文件下的files目录
            File file = new File(dirPath + "/map_style.txt");
            // The old file is deleted and recreated, so a shorter style never leaves stale bytes
            // from a longer one.
            if (file.exists()) file.delete();
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(b);
            //配置自定义样式文件
            MapView.setCustomMapStylePath(dirPath + "/map_style.txt");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both closes share one try block, so an exception from the first close skips the
            // second.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
