package com.cyridor.library.yun.channel;

/**
 * Receives only the type code; no payload reaches this observer.
 */
public interface ObserverStateless {
    /**
     * 回调新消息到来
     *
     * @param type 事件类型
     */
    void newMsg(int type);
}
