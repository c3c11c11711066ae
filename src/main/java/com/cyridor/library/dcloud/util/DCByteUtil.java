package com.cyridor.library.dcloud.util;

/**
 * 字节数组操作
 */
public class DCByteUtil {

    /**
     * 拼接两个字节数组: first, then second.
     */
    public static byte[] spliceBytes(byte[] first, byte[] second) {
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
