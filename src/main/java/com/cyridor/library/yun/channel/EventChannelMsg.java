/*
 * Delivers chat message events of the current channel to an ObserverChannelMsg. build fixes the
 * subscribed types to add, replace and close, because the overridden type ignores its argument.
 * notifyBeforeData first asks the current channel to replay its full message list as a replace. It
 * then queues one close item per closed channel on the Scheduler and commits them in one batch.
 * Incoming events pass isValidArg before doUpdate looks up the channel and forwards the message or
 * list.
 */
package com.cyridor.library.yun.channel;

import com.cyridor.library.StringUtils;
import com.cyridor.library.yun.channel.bean.ChannelMsgItem;
import com.cyridor.library.yun.event.Event;

import java.util.ArrayList;
import java.util.Map;

public class EventChannelMsg extends EventBridge {

    static final int TYPE_CHANNEL_ADD_MSG = 201,
            TYPE_CHANNEL_REPLACE_MSG = 202,
            TYPE_CHANNEL_CLOSE = 203;

    private final ObserverChannelMsg observer;

    private EventChannelMsg(Builder builder) {
        super(builder);
        observer = builder.observer;
    }

    @Override
    boolean isValidArg(int type, String groupType, String msgId) {
        if (observer == null) {
            return false;
        }

        if (!contain(type)) {
            return false;
        }

        if (StringUtils.isEmpty(groupType)) {
            return false;
        }


        // A group type passes if it matches either the current gt or the current gid, which is
        // looser than the gt-only test that add and replace apply in doUpdate.
        if (!groupType.equals(ChannelContainer.getInstance().getCurrGt())
                && !groupType.equals(ChannelContainer.getInstance().getCurrGid())) {
            return false;
        }

        return true;
    }

    @Override
    void doUpdate(int type, String groupType, String msgId) {
        switch (type) {
            case TYPE_CHANNEL_ADD_MSG:
                if (groupType == null || !groupType.equals(ChannelContainer.getInstance().getCurrGt())) {
                    return;
                }

                Channel channel = ChannelContainer.getInstance().getByGt(groupType);
                if (channel != null) {
                    // The message is fetched by id from the channel; an id the channel does not
                    // hold is silently dropped.
                    ChannelMsgItem msg = channel.getMsgItem(msgId);
                    if (msg != null)
                        observer.add(groupType, msg);
                }
                break;
            case TYPE_CHANNEL_REPLACE_MSG:
                if (groupType == null || !groupType.equals(ChannelContainer.getInstance().getCurrGt())) {
                    return;
                }

                Channel replaceChannel = ChannelContainer.getInstance().getByGt(groupType);
                if (replaceChannel == null) {
                    return;
                }
                observer.replace(groupType, replaceChannel.getMsgs());
                break;
            case TYPE_CHANNEL_CLOSE:
                // Close needs no channel lookup and no current-channel test; the second argument
                // reaches the observer as the close reason.
                observer.onCloseChannel(groupType,msgId);
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyBeforeData() {
        Channel channel = ChannelContainer.getInstance().getCurrChannel();
        if (channel != null) {
            ArrayList<Integer> events = new ArrayList<>();
            events.add(TYPE_CHANNEL_REPLACE_MSG);
            channel.positiveNotify(events);
        }

        Map<String,Channel> closedChannel = ChannelManager.getInstance().getClosedChannel();
        if(closedChannel != null && !closedChannel.isEmpty()){
            for(Channel c : closedChannel.values()){
                // Each item targets the UI and carries the closed channel's gt and its close text.
                EventItem item = new EventItem.Builder().eventType(TYPE_CHANNEL_CLOSE).gt(c.gt).msg(c.closeText).forUi().build();
                Scheduler.getInstance().add(item);
            }
            Scheduler.getInstance().commit();
        }
    }

    public static class Builder extends Event.EventBuilder<Builder> {
        private ObserverChannelMsg observer;

        public Builder observer(ObserverChannelMsg observer) {
            this.observer = observer;
            return this;
        }

        /**
         * Ignores the argument so callers cannot change the fixed set chosen in build.
         */
        @Override
        public Builder type(int type) {
            return this;
        }

        public EventChannelMsg build() {
            super.type(TYPE_CHANNEL_ADD_MSG);
            super.type(TYPE_CHANNEL_REPLACE_MSG);
            super.type(TYPE_CHANNEL_CLOSE);
            return new EventChannelMsg(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
