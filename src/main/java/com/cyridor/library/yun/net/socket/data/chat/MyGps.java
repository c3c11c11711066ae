/*
 * Pairs an account ID with six public numeric fields, with no behavior.
 */
package com.cyridor.library.yun.net.socket.data.chat;

public final class MyGps {
    public String accountID;
    public long T;
    public double N;
    public double E;
    public float V;
    public double A;
    public float D;
}
