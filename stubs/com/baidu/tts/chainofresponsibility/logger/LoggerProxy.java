// Stand-in for the Baidu TTS SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.baidu.tts.chainofresponsibility.logger;

/** Switch for the SDK's own log output (the stand-in writes none). */
public class LoggerProxy {
    private static boolean printable;

    private LoggerProxy() {
    }

    public static void printable(boolean enable) {
        printable = enable;
    }
}
