/*
 * Packs and unpacks big-endian integers to and from byte arrays and rounds doubles through
 * DecimalFormat. intTo4Bytes and bytes4ToInt are fixed four-byte inverses, while intToBytes trims
 * leading zero bytes and bytesToInt reads up to four bytes from an offset.
 */
package com.cyridor.library.dcloud.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DCNumUtil {
    public static final int NUM_LENGTH = 4;
    private static final String FORMAT_DOUBLE_ALL_NUM = "0";

    /**
     * 将数据从低位补齐，因为高位数据不全（高位设定小于4位时两种处理方式：1、高位就此忽略；2、高位右移）
     * 这里选择第一种，高位忽略
     * @param b
     *          待转换数据
     * @param start
     *          待转换数据开始位置
     * @return 转换的结果
     */
    public static int bytesToInt(byte[] b, int start) {
        int num = 0;
        // Reads min(remaining, 4) bytes big-endian: {0x01,0x02,0x03} from start 0 gives 0x010203 =
        // 66051. A start at or beyond b.length matches no case and returns 0.
        switch (Math.min(b.length - start, NUM_LENGTH)) {
            case 1:
                num = (b[start] & 0xff);
                break;
            case 2:
                num = (b[start] & 0xff) << 8 | (b[start+1] & 0xff);
                break;
            case 3:
                num = (b[start] & 0xff) << 16 | (b[start+1] & 0xff) << 8 | (b[start+2] & 0xff);
                break;
            case 4:
                num = (b[start] & 0xff) << 24 | (b[start+1] & 0xff) << 16 | (b[start+2] & 0xff) << 8 | (b[start+3] & 0xff);
                break;
        }
        return num;
    }

    /**
     * 将从开始位置起的4个字节按高位在前转换为int
     * @param b
     *          待转换数据
     * @param start
     *          待转换数据开始位置
     * @return 转换的结果
     */
    public static int bytes4ToInt(byte[] b, int start) {
        // There is no bounds check: b needs at least start + 4 bytes, or an
        // ArrayIndexOutOfBoundsException is thrown.
        int num = (b[start+1] & 0xff) << 16 | (b[start+2] & 0xff) << 8 | (b[start+3] & 0xff);
        return (b[start] & 0xff) << 24 | num;
    }

    /**
     * 格式化double浮点型数据，使其保留指定有效位
     * @param d
     *          double构数
     * @param format
     *          保留位数：1位，00.0，2位,00.00
     * @return double浮点数
     */
    public static double formatDouble(Double d, String format) {
        // Locale.US pins the decimal separator to '.', so parseDouble can read the text back;
        // 3.14159 with "0.00" becomes "3.14", then 3.14.
        DecimalFormat df = new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(df.format(d));
    }

    public static String formatDouble(Double  d){
        // Pattern "0" keeps no fraction and rounds half-even by default in the default locale, so
        // 2.5 gives "2" and 3.5 gives "4".
        DecimalFormat df = new DecimalFormat(FORMAT_DOUBLE_ALL_NUM);
        return df.format(new Double  (d));
    }

    /**
     * 将int数据的低位数据转换为标准byte数据
     * @param i
     *          待转换的int数据
     * @return
     *          byte数组
     */
    public static byte[] intTo4Bytes(int i) {
        // Always four bytes, high byte first: 258 gives {0,0,1,2}, which bytes4ToInt turns back
        // into 258.
        byte[] targets = new byte[4];
        targets[3] = (byte) (0xff & i);
        targets[2] = (byte) (0xff & (i >> 8));
        targets[1] = (byte) (0xff & (i >> 16));
        targets[0] = (byte) (0xff & (i >> 24));
        return targets;
    }

    /**
     * 将int数据根据有效低位转换为标准byte数据
     * @param i
     *          待转换的int数据
     * @return
     *          byte数组
     */
    public static byte[] intToBytes(int i) {
        byte[] targets;
        int hight = (0xff & (i >> 24));
        // The first non-zero byte from the top sets the length: 0x1234 gives {0x12,0x34}, and any
        // negative int keeps all four bytes.
        if (hight > 0) {
            targets = new byte[4];
            targets[3] = (byte) (0xff & i);
            targets[2] = (byte) (0xff & (i >> 8));
            targets[1] = (byte) (0xff & (i >> 16));
            targets[0] = (byte) (hight);
            return targets;
        }
        hight = (0xff & (i >> 16));
        if (hight > 0) {
            targets = new byte[3];
            targets[2] = (byte) (0xff & i);
            targets[1] = (byte) (0xff & (i >> 8));
            targets[0] = (byte) (hight);
            return targets;
        }
        hight = (0xff & (i >> 8));
        if (hight > 0) {
            targets = new byte[2];
            targets[1] = (byte) (0xff & i);
            targets[0] = (byte) (hight);
            return targets;
        }
        hight = (0xff & (i));
        if (hight > 0) {
            targets = new byte[1];
            targets[0] = (byte) (hight);
            return targets;
        }
        // Zero still yields one zero byte rather than an empty array.
        return new byte[1];
    }

}
