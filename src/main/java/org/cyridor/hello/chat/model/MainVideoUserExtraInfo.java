package org.cyridor.hello.chat.model;

/**
 * Like and comment counts of one video, and whether the current user has liked it (myZan 1).
 */
public class MainVideoUserExtraInfo {
    private int zanCount;
    private int commentCount;
    private int myZan;

    public int getZanCount() {
        return zanCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getMyZan() {
        return myZan;
    }
}
