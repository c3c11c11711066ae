package org.cyridor.hello.chat.interfaces;

public interface SendCommentInterface {
    /**
     * Reports a sent comment with the video second it belongs to.
     */
    void result(int videoTime,String comment);
}
