/*
 * Receives a request's outcome; CommonCallback reports failures only through onFailure.
 */
package org.cyridor.commonlibrary.net;

public interface CommonDataListener<T> {
    void onSuccess(T data);
    void onFailure(CommonException e);
    void onError(String type,String msg);
}
