/*
 * Plain holder of public string fields plus two longs, time and vl, with no behavior.
 */
package com.cyridor.library.yun.net.socket.data.chat;

public final class GroupVideoInfo {
    public String au;
    public String sh;
    public String ft;
    public String sn;
    public String aid;
    public long time;
    public long vl;
    public String sz;
    public String ok;
    public String gps;
    public String ot;
}
