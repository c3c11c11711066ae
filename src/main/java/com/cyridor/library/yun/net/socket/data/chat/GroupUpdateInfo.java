/*
 * Pairs a group ID string with a long ut, with no behavior.
 */
package com.cyridor.library.yun.net.socket.data.chat;

public final class GroupUpdateInfo {
    public String gID;
    public long ut;//更新
}
