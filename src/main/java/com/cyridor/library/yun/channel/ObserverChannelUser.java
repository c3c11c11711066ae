package com.cyridor.library.yun.channel;

import java.util.Map;

/**
 * Every callback is for the current gt only. add and update get users still found in the channel
 * at dispatch time.
 */
public interface ObserverChannelUser {

    /**
     * 有新的usr到来，将它插入到聊天未，频道显示区域中，建议该用户信息插入到用户列表中，具体操作由观察者确定
     *
     * @param gt   频道标识
     * @param user user实体
     */
    void add(String gt, OnlineUser user);

    /**
     * 当群内某个人被移除，将该user删除，建议该用户信息从用户列表中剔除，具体操作由观察者确定
     *
     * @param gt  频道标识
     * @param uid 用户标识
     */
    void remove(String gt, String uid);

    /**
     * 有新的user信息到来，如果数据源中未包含则插入，否则刷新，建议更新用户列表中数据，具体操作由观察者确定
     *
     * @param gt  频道标识
     * @param user user实体
     */
    void update(String gt, OnlineUser user);

    /**
     * 切换频道后整个频道内user被替换，群内人数超过上限，从群内剔除user触发该接口，建议将所有频道内用户信息覆盖更新
     *
     * @param gt  频道标识
     * @param userList 用户实体列表
     */
    void replace(String gt, Map<String, OnlineUser> userList);
}
