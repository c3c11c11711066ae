/*
 * Presenter that links the channel view to the shared Observable event hub. start lazily builds
 * two observers: one for online count, group name and unread count events, and one for channel
 * events. It registers both and replays cached data so the view fills at once. stop unregisters
 * them and cancels a Gps setting listener. Each incoming event is checked for an attached view and
 * forwarded to the matching IChannelContract.View callback.
 */
package org.cyridor.hello.chat.channnel;

import com.cyridor.library.StringUtils;
import com.cyridor.library.gps.Gps;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.yun.channel.ChannelManager;
import com.cyridor.library.yun.channel.EventChannel;
import com.cyridor.library.yun.channel.EventChannelContent;
import com.cyridor.library.yun.channel.Observable;
import com.cyridor.library.yun.channel.ObserverChannel;
import com.cyridor.library.yun.channel.ObserverChannelContent;
import com.cyridor.library.yun.channel.bean.ChannelItem;

public class ChannelP implements IChannelContract.Presenter, ObserverChannelContent, ObserverChannel {
    private IChannelContract.View view;
    /**
     * Key under which stop cancels a Gps setting listener.
     */
    private static final String TAG_STATUS = "statusTag";

    public ChannelP(IChannelContract.View view) {
        this.view = view;
    }

    /**
     * Both observers are built once in start and reused, so repeated start and stop cycles
     * register the same instances again.
     */
    private EventChannelContent eventChannelContent = null;
    private EventChannel eventChannel = null;
    @Override
    public void start() {
        if (this.eventChannelContent == null) {
            eventChannelContent = new EventChannelContent.Builder()
                    .observerAll(this)
                    .type(EventChannelContent.TYPE_CHANNEL_OL)
                    .type(EventChannelContent.TYPE_CHANNEL_GN)
                    .type(EventChannelContent.TYPE_CHANNEL_UNREAD_MSG_COUNT)
                    .notifyOnUi()
                    .build();
        }

        if (this.eventChannel == null) {
            this.eventChannel = new EventChannel.Builder()
                    .observer(this)
                    .notifyOnUi()
                    .build();
        }

        Observable.getInstance().register(eventChannelContent);
        Observable.getInstance().register(eventChannel);

        //如果有缓存的数据，尽快拿出来显示给用户
        eventChannelContent.notifyBeforeData();
        // Channel events are replayed after content events, following the order of registration.
        eventChannel.notifyBeforeData();
    }

    @Override
    public void stop() {
        Gps.getInstance().getSetting().cancelListener(TAG_STATUS);
        // Unregisters the same instances that start registered, so a later start re-registers them
        // unchanged.
        Observable.getInstance().unregister(this.eventChannelContent);
        Observable.getInstance().unregister(this.eventChannel);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onSwitchChannel(String newTag, String currentTag) {
        // Passes the request straight to the manager; unlike the adapter click, it does not check
        // whether the tags differ.
        ChannelManager.getInstance().positiveSwitchChannel(newTag, currentTag);
    }

    @Override
    public void update(int type, String tag, String message) {
        // Empty messages are dropped for all three event types, so the view never receives an
        // empty count or name.
        if (this.view == null || StringUtils.isEmpty(message)) {
            JMLog.d("no normal observer");
            return;
        }

        // Types other than the three registered ones fall through without any action.
        switch (type) {
            case EventChannelContent.TYPE_CHANNEL_OL:
                this.view.onUserCountChanged(tag, message);
                break;
            case EventChannelContent.TYPE_CHANNEL_GN:
                if (!StringUtils.isEmpty(message) && this.view != null) {
                    this.view.onGnChanged(tag, message);
                }
                break;
            case EventChannelContent.TYPE_CHANNEL_UNREAD_MSG_COUNT:
                try {
                    // For example, "7" calls onUnreadMsgCountChanged(tag, 7), while "7a" is logged
                    // and the view is not called.
                    int count = Integer.valueOf(message);
                    this.view.onUnreadMsgCountChanged(tag, count);
                } catch (NumberFormatException e) {
                    JMLog.e("format err : " + message);
                    e.printStackTrace();
                }
                break;
        }
    }


    @Override
    public void onAddNewChannel(String channelName, ChannelItem channelItem) {
        if (this.view != null) {
            this.view.onAddNewChannel(channelName, channelItem);
        }
    }

    @Override
    public void onDeinitChannel(String channelName) {
        // An empty channel name is ignored, so the view is only asked to remove named channels.
        if (this.view == null || StringUtils.isEmpty(channelName)) {
            return;
        }

        this.view.onDeinitChannel(channelName);
    }

    @Override
    public void onChannelChange(String gt, String gn) {
        if (this.view != null) {
            this.view.onChannelChange(gt, gn);
        }
    }

    @Override
    public void onChannelChangeFailed(String failedName, String reason) {
        if (this.view != null) {
            this.view.onChannelChangeFailed(failedName, reason);
        }
    }

    @Override
    public void onChannelShouldSelect(String groupType, String groupName) {
        if (this.view != null) {
            // Only groupName reaches the view; groupType is dropped. The manager is told the event
            // was consumed only when a view is attached.
            this.view.onChannelShouldSelect(groupName);
            ChannelManager.getInstance().hasConsumedChannelChangeEvent();
        }
    }
}
