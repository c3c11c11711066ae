/*
 * Computes the MD5-based signature for WeChat payment requests. signNum joins the payment fields
 * into a fixed query string, appends the key and returns the uppercase hex MD5 of it.
 * getMessageDigest does the hashing and lowercase hex encoding, and returns null if MessageDigest
 * throws.
 */
package org.cyridor.hello;

import java.security.MessageDigest;

public class WxMD5 {

    private WxMD5() {
    }

    /**
     * 生成签名信息
     */
    public static String getMessageDigest(byte[] data) {
        char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
                '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(data);
            byte[] digest = messagedigest.digest();
            char hexChars[] = new char[digest.length * 2];
            int k = 0;
            for (byte b : digest) {
                // b is sign-extended to int, so the mask keeps only the high nibble. For 0xAB
                // (-85), b>>>4 gives 0x0FFFFFFA and &0xf gives 0xA, so 'a' then 'b' are written.
                // The 16 digest bytes yield 32 characters.
                hexChars[k++] = HEX_DIGITS[b >>> 4 & 0xf];
                hexChars[k++] = HEX_DIGITS[b & 0xf];
            }
            return new String(hexChars);
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * 生成签名
     */
    public static String signNum(String wxAppId, String wxPartnerId,
                                 String wxPrepayId, String packageValue, String nonceStr, String timeStamp, String key) {
        // Fields appear in alphabetical order of their names, with the key last; reordering or
        // renaming them changes the hash. Bytes come from the platform default charset.
        String signBeforeStr =
                "appid=" + wxAppId + "&" +
                        "noncestr=" + nonceStr + "&" +
                        "package=" + packageValue + "&" +
                        "partnerid=" + wxPartnerId + "&" +
                        "prepayid=" + wxPrepayId + "&" +
                        "timestamp=" + timeStamp;
        signBeforeStr += ("&key=" + key);
        return getMessageDigest(signBeforeStr.getBytes()).toUpperCase();
    }
}
