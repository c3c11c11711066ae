package com.cyridor.library.yun.channel;

import com.cyridor.library.yun.channel.bean.ChannelItem;

/**
 * Channel lifecycle callbacks. An added or removed channel may no longer match the real state, so
 * look it up with getByGt() before using it.
 */
public interface ObserverChannel {

    /**
     * 当登录连接成功后 有新的频道插入时回调该接口，频道不一定存在，可能在其他登录设备被删除，所以尽量用getByGt() 返回实体判断
     *
     * @param groupType 频道标识
     * @param item 频道实体
     */
    void onAddNewChannel(String groupType, ChannelItem item);

    /**
     * 当登录连接成功后 有频道被删除时回调该接口，频道可能不存在，可能在其他登录设备被添加，所以尽量用getByGt() 返回实体判断
     *
     * @param groupType  频道标识
     */
    void onDeinitChannel(String groupType);

    /**
     * 连接成功 频道可以使用时回调该接口，频道必定存在，可以从getByGt() 获得实体，并做空判断
     *
     * @param groupType 频道标识
     * @param groupName 频道名称
     */
    void onChannelShouldSelect(String groupType, String groupName);

    /**
     * 频道切换成功时回调该接口，频道必定存在，可以从ChannelManager 中获得实体
     *
     * @param gt 频道标识
     * @param gn 频道名称
     */
    void onChannelChange(String gt, String gn);

    /**
     * 频道切换失败时回调该接口，需要观察者主动刷新频道
     *
     * @param gt 频道标识
     * @param gn 频道名称
     */
    void onChannelChangeFailed(String gt, String gn);

}
