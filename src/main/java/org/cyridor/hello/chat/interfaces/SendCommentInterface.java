package org.cyridor.hello.chat.interfaces;

public interface SendCommentInterface {
    /**
     * Reports the outcome as a numeric code plus a message.
     */
    void result(int code,String message);
}
