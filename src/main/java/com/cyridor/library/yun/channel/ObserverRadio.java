/*
 * Radio callback receiving the type code, gt and content as delivered.
 */
package com.cyridor.library.yun.channel;

public interface ObserverRadio {
    void update(int type, String gt, String content);
}
