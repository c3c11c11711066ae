package org.cyridor.hello.cropper.compress;

/**
 * 重命名文件的接口
 * Lisenter for rename
 */
public interface OnRenameListener {
    /**
     * 重新设置文件名，在此操作
     * call this method to rename the filename
     *
     * @param filePath 文件压缩时，传入的文件路径
     * @return 返回你修改后的文件名
     */
    String rename(String filePath);
}
