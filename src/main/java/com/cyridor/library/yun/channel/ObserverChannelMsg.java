package com.cyridor.library.yun.channel;

import com.cyridor.library.yun.channel.bean.ChannelMsgItem;

import java.util.List;

/**
 * add and replace arrive only for the current gt. Close may arrive for a gt matching either the
 * current gt or the current gid.
 */
public interface ObserverChannelMsg {

    /**
     * 有新的消息到来，把它插入聊天底部，建议该消息插入到消息列表数据源中，具体操作可由观察者决定
     *
     * @param gt       频道标识
     * @param msg      消息实体
     */
    void add(String gt, ChannelMsgItem msg);

    /**
     * 当前频道消息列表被重新覆写
     * 使用replace 表示所有消息弃用以前数据重新在底部显示，建议将消息列表数据源中消息以此覆盖并更新
     *
     * @param gt       频道标识
     * @param msgList  消息列表
     */
    void replace(String gt, List<ChannelMsgItem> msgList);

    /**
     * 关闭当前现在频道
     * @param gt 频道标识
     * @param reason 关闭提示文本
     */
    void onCloseChannel(String gt,String reason);
}
