/*
 * Joins the device's supported ABIs into one string, each followed by a comma, e.g.
 * "arm64-v8a,armeabi-v7a,"; below API 21 it uses the two older ABI fields.
 */
package com.cyridor.library.yun.util;

import android.os.Build;

public class GetCpuArchitectureUtil {

    public static String getCpuName() {
        String[] abis;
        if (Build.VERSION.SDK_INT >= 21) {
            abis = Build.SUPPORTED_ABIS;
        } else {
            abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
        StringBuilder sb = new StringBuilder();
        for (String s : abis) {
            sb.append(s);
            sb.append(',');
        }
        return sb.toString();
    }

}
