/*
 * Guards against repeated clicks by remembering, per key, the time of the last accepted call in a
 * static map shared by all callers.
 */
package org.cyridor.hello.chat.utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 防止重复点击
 */

public class RepeatUtils {

    private static Map<String, Long> map;
    private static void init() {
        if (null == map) {
            map = new HashMap<>();
        }
    }
    public static boolean check() {
        // Index 2 skips getStackTrace and this method, so the key names the caller as
        // Class.method.
        StackTraceElement stack = Thread.currentThread().getStackTrace()[2];
        return check(stack.getClassName() + "." + stack.getMethodName());
    }

    public static boolean check(String key) {
        return check(key, 0);
    }

    public static boolean check(String key, int timeCheck) {
        init();

        Long lastTime = map.get(key);
        Calendar cl = Calendar.getInstance();
        boolean isRepeat = false;
        if (null != lastTime) {
            long now = cl.getTimeInMillis();
            // A timeCheck of 0 means the default 1000 ms window; an elapsed time equal to the
            // window still counts as a repeat.
            int interval = timeCheck == 0 ? 1000 : timeCheck;
            long elapsed = now - lastTime;
            if (elapsed <= interval) {
                isRepeat = true;
            }
        }
        // Only accepted calls store a time, so rejected taps do not extend the window. For
        // example, after a call accepted at 0, a call at 800 is rejected and one at 1001 is
        // accepted.
        if(!isRepeat)map.put(key, cl.getTimeInMillis());

        return isRepeat;
    }

    public static void clear(){
        if (null == map || map.isEmpty())return;
        map.clear();
    }
}
