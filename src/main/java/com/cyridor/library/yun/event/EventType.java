/*
 * Groups the int codes for GPS events and the event priority levels 1111 to 1114, with
 * PRIOR_DEFAULT equal to the lowest.
 */
package com.cyridor.library.yun.event;

public final class EventType {

    /** gps接收 */
    public static final int TYPE_GPS_RECEIVED = 1001;
    /** gps丢失 */
    public static final int TYPE_GPS_LOSS = 1002;
    /** 连接成功 */
    public static final int TYPE_GPS_CONNECT = 1004;
    /** 连接失败 */
    public static final int TYPE_GPS_DISCONNECT = 1005;

    private static final int MIN_LEVEL = 1111;
    static final int PRIOR_DEFAULT = MIN_LEVEL;
    public static final int PRIOR_UI = 1112;
    public static final int PRIOR_NET = 1113;
    public static final int PRIOR_IO = 1114;
    private static final int MAX_LEVEL = 1114;


    static final int DEFAULT_ORDER = 0;

    /**
     * This is an inclusive range check: 1111 and 1114 pass, 1110 and 1115 fail.
     */
    boolean isLegalPrior(int eventPrior) {
        return MIN_LEVEL <= eventPrior &&  eventPrior <= MAX_LEVEL;
    }
}
