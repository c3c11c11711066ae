package com.cyridor.library.dcloud.param;

/**
 * The start-up step the dcloud service has reached, shared by its threads. 1 is set at init;
 * 2 and 3 mean the boot config is missing (no network / request failed), 4 that it is ready;
 * 5 to 8 are the login steps (8 logged in); 9 to 13 the GPS token steps; 14 and above the push
 * connection (15 failed, 16 login frame sent).
 */
public class DCWorkControl {
    private static volatile int workStatus = 0;

    public static int getWorkStatus() {
        return workStatus;
    }

    public static void setWorkStatus(int status) {
        workStatus = status;
    }
}
