/*
 * Pairs a presenter, which has only the BasePresenter lifecycle, with a view that receives
 * per-channel single messages, full list replacements and close notices.
 */
package org.cyridor.hello.chat.msgadapter;

import com.cyridor.library.yun.channel.bean.ChannelMsgItem;

import java.util.List;

import org.cyridor.commonlibrary.aty.BasePresenter;

public interface IRecycleContract {
    interface Presenter extends BasePresenter {
    }

    interface View {
        void add(String channelId,ChannelMsgItem channelMsgItem);
        void replace(String channelId,List<ChannelMsgItem> channelMsgItems);
        void onCloseChannel(String channelId, String reason);
    }

}
