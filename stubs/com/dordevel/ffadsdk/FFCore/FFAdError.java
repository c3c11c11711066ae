// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.FFCore;

public class FFAdError {
    /** Code the stand-in reports for every request: no ad to fill it. */
    public static final int NO_AD = 10001;

    private final int errCode;
    private final String message;
    /** 0 for an error of the request the app made; only those reach the app's listener. */
    private int loadType;

    public FFAdError(int errCode, String message) {
        this.errCode = errCode;
        this.message = message;
    }

    /** An error reported by an ad network: its name, code and message go into the message. */
    public FFAdError(int errCode, String sdkSn, int sdkCode, String sdkMsg) {
        this(errCode, sdkSn + " " + sdkCode + ": " + sdkMsg);
    }

    public int getErrCode() { return errCode; }

    public String getMessage() { return message; }

    public int getLoadType() { return loadType; }
}
