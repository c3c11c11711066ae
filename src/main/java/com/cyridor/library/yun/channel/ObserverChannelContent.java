/*
 * Callback for content updates: type code, channel gt and raw content string.
 */
package com.cyridor.library.yun.channel;

/**
 * 群信息更新观察
 */
public interface ObserverChannelContent {

    void update(int type, String gt, String content);
}
