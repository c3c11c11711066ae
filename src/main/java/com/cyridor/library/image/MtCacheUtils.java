/*
 * Stores byte arrays as files in an MT_IMAGE_CACHE directory on external storage. Each file is
 * named from the key's hashCode plus ".jpg". Writes go through add, which hands a SaveBytes task
 * to a shared pool of three threads. get, remove and clear run on the caller's thread. Each of
 * them recomputes the directory through getCache, which yields null when external storage is not
 * mounted.
 */
package com.cyridor.library.image;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MtCacheUtils {
    private static MtCacheUtils cacheUtils;
    /**
     * Static, so one pool of three threads serves all callers for the life of the process. Writes
     * for the same key can run concurrently and finish in any order.
     */
    private static ExecutorService executorService= Executors.newFixedThreadPool(3);

    /**
     * Creates the instance lazily. The second null check inside the lock keeps two racing threads
     * from each building one.
     */
    public static MtCacheUtils getInstance(){
        if(cacheUtils==null){
            synchronized (MtCacheUtils.class) {
                if(cacheUtils==null) {
                    cacheUtils = new MtCacheUtils();
                }
            }

        }
        return cacheUtils;
    }
    /**
     * Returns at once; the file only appears after a pool thread runs SaveBytes, so a get straight
     * after add can find no file yet.
     */
    public void add(String key, byte[] byt) {
        executorService.execute(new SaveBytes(key,byt));
    }

    /**
     * Builds the path whether or not the file exists; null comes back only for a null or empty
     * key. For example, key "abc" has hashCode 96354 and maps to 96354.jpg. Keys with equal hash
     * codes share one file.
     */
    public File get(String key) {
        if(TextUtils.isEmpty(key)){
            return null;
        }
        return new File(getCache(),key.hashCode()+".jpg");
    }

    /**
     * Does nothing when the file is absent, and the result of delete is not checked.
     */
    public void remove(String key) {
        File file=get(key);
        if(file!=null && file.exists()){
            file.delete();
        }
    }

    /**
     * Deletes each direct entry of the cache directory without recursing.
     */
    public void clear() {
        File direc=MtCacheUtils.getCache();
        if(direc!=null && direc.exists() && direc.isDirectory()){
            File[] files=direc.listFiles();
            for(File file:files) {
                file.delete();
            }
        }
    }

    /**
     * Returns the directory only when external storage is mounted and the directory already exists
     * or mkdirs succeeds.
     */
    public static File getCache() {
        boolean exstore= Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (exstore) {
            File root = Environment.getExternalStorageDirectory();
            File dir_file = new File(root, "MT_IMAGE_CACHE");
            if (!dir_file.exists()) {
                if (dir_file.mkdirs()) {
                    return dir_file;
                }
            }else{
                return dir_file;
            }
        }else{
            // Without external storage the directory is still created, but no cache directory is returned
            File root = Environment.getRootDirectory();
            File dir_file = new File(root, "MT_IMAGE_CACHE");
            if (!dir_file.exists()) {
                dir_file.mkdirs();
            }
        }
        // Reached when storage is unmounted or mkdirs failed, so callers receive null.
        return null;
    }
    /**
     * Holds a key and its bytes, set by the constructor or the setters before run, and writes them
     * to disk when run.
     */
    public static class SaveBytes implements Runnable{
        private String key;
        private byte[] bytes;

        public SaveBytes() {

        }

        public SaveBytes(String key, byte[] bytes) {
            this.key = key;
            this.bytes = bytes;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public byte[] getBytes() {
            return bytes;
        }

        public void setBytes(byte[] bytes) {
            this.bytes = bytes;
        }

        /**
         * Writes to the same hashCode-based name that get computes, replacing any earlier file.
         * Any failure is printed and swallowed, and the stream is closed in the finally block.
         */
        @Override
        public void run() {
            FileOutputStream output = null;
            try {
                output=new FileOutputStream(new File(getCache(),key.hashCode()+".jpg"));
                output.write(bytes);
                output.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                try {
                    if(output!=null){
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
