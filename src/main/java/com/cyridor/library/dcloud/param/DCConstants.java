package com.cyridor.library.dcloud.param;

/**
 * 互动云常量
 */
public class DCConstants {
    /**
     * Name of the push connection; MLCP events carry it back.
     */
    public static final String MLCP_NAME = "DCMlcp";
}
