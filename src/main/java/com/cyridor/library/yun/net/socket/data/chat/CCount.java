/*
 * Plain holder of two public string fields, with no behavior.
 */
package com.cyridor.library.yun.net.socket.data.chat;

public final class CCount {
    public String gID;
    public String ol;
}
