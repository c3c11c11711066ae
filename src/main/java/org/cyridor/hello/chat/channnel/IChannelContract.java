/*
 * Pairs the channel screen's callbacks with its presenter, which adds a channel switch request to
 * the base lifecycle.
 */
package org.cyridor.hello.chat.channnel;

import com.cyridor.library.yun.channel.bean.ChannelItem;

import org.cyridor.commonlibrary.aty.BasePresenter;

public interface IChannelContract {

    /**
     * Callbacks that ChannelP forwards from channel manager events.
     */
    interface View {
        void onDeinitChannel(String channelName);
        void onAddNewChannel(String channelName, ChannelItem channelItem);
        void onUserCountChanged(String channelName, String userCount);
        void onGnChanged(String channelName, String newGn);
        void onUnreadMsgCountChanged(String channelName, int count);
        void onChannelChange(String currChannel, String newChannel);
        void onChannelChangeFailed(String originalChannel, String errorMsg);
        void onChannelShouldSelect(String channel);
    }
    /**
     * start, stop, pause and resume come from BasePresenter, as ChannelP's overrides show.
     */
    interface Presenter extends BasePresenter {
        void onSwitchChannel(String newChannel, String currChannel);
    }

}
