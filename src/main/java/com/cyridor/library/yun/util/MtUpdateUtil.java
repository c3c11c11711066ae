/*
 * Declares three private static boolean flags, each starting at false.
 */
package com.cyridor.library.yun.util;

public class MtUpdateUtil {


    private static boolean forceUpdate = false;

    private static boolean checkUpdated = false;

    private static boolean autoCheckUpdated = false;

}
