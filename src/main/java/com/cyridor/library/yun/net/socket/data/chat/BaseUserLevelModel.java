package com.cyridor.library.yun.net.socket.data.chat;

/**
 * Base of the chat messages that carry the sender's fans level (lv), which
 * AnchorFollowStatusModel.formatFansStatus turns into a title.
 */
public class BaseUserLevelModel {
    private int lv;

    public int getLv() {
        return lv;
    }

    public void setLv(int lv) {
        this.lv = lv;
    }
}
