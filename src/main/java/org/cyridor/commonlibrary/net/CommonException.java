package org.cyridor.commonlibrary.net;

/**
 * A failed request: what caused it and the message that came with it.
 */
public class CommonException extends Exception {
    public CommonException(String cause, String msg) {
        super(cause + ": " + msg);
    }
}
