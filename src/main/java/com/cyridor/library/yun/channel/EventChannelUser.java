/*
 * Delivers user list events of the current channel to an ObserverChannelUser. build fixes the
 * subscribed types to add, remove, update and replace, since the overridden type ignores callers.
 * isValidArg accepts only events whose group type equals the current gt. doUpdate checks this
 * again per case before reading the user or user map from the channel held by ChannelContainer.
 * notifyBeforeData asks the current channel to replay its users as a replace event.
 */
package com.cyridor.library.yun.channel;

import com.cyridor.library.StringUtils;
import com.cyridor.library.yun.event.Event;

import java.util.ArrayList;

public class EventChannelUser extends EventBridge {

    static final int TYPE_CHANNEL_USER_ADD = 301,
            TYPE_CHANNEL_USER_REMOVE = 302,
            TYPE_CHANNEL_USER_UPDATE = 303,
            TYPE_CHANNEL_USER_REPLACE = 304;

    private final ObserverChannelUser observer;

    public EventChannelUser(Builder builder) {
        super(builder);
        observer = builder.observer;
    }

    @Override
    boolean isValidArg(int type, String groupType, String userId) {
        if (observer == null) {
            return false;
        }

        if (!contain(type)) {
            return false;
        }

        if (StringUtils.isEmpty(groupType)) {
            return false;
        }

        // Unlike the message event, only the current gt is accepted; the current gid is not.
        if (!groupType.equals(ChannelContainer.getInstance().getCurrGt())) {
            return false;
        }

        return true;
    }

    /**
     * Each case reads the current gt again, so an event whose channel stopped being current after
     * validation is dropped.
     */
    @Override
    void doUpdate(int type, String groupType, String userId) {
        switch (type) {
            case TYPE_CHANNEL_USER_ADD:
                if (groupType == null || !groupType.equals(ChannelContainer.getInstance().getCurrGt())) {
                    return;
                }

                Channel channel = ChannelContainer.getInstance().getByGt(groupType);
                // Add is skipped when the channel or the user with this id is missing, so this
                // path never hands the observer a null user.
                if (channel == null || channel.getUser(userId) == null) {
                    return;
                }

                observer.add(groupType, channel.getUser(userId));
                break;
            case TYPE_CHANNEL_USER_REMOVE:
                if (groupType == null || !groupType.equals(ChannelContainer.getInstance().getCurrGt())) {
                    return;
                }
                // Removal forwards only the id, with no lookup, so it is delivered even when the
                // channel no longer holds the user.
                observer.remove(groupType, userId);
                break;
            case TYPE_CHANNEL_USER_UPDATE:
                if (groupType == null || !groupType.equals(ChannelContainer.getInstance().getCurrGt())) {
                    return;
                }

                channel = ChannelContainer.getInstance().getByGt(groupType);
                if (channel == null || channel.getUser(userId) == null) {
                    return;
                }

                observer.update(groupType, channel.getUser(userId));
                break;
            case TYPE_CHANNEL_USER_REPLACE:
                if (groupType == null || !groupType.equals(ChannelContainer.getInstance().getCurrGt())) {
                    return;
                }

                Channel currChannel = ChannelContainer.getInstance().getByGt(groupType);
                if (currChannel == null) {
                    return;
                }
                // Replace hands over the channel's whole user map, keyed by string.
                observer.replace(groupType,currChannel.getUserList());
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
            events.add(TYPE_CHANNEL_USER_REPLACE);
            // Only the current channel is replayed; with no current channel nothing is sent.
            channel.positiveNotify(events);
        }
    }

    public static class Builder extends Event.EventBuilder<Builder> {
        private ObserverChannelUser observer;

        public Builder observer(ObserverChannelUser observer) {
            this.observer = observer;
            return this;
        }

        @Override
        public Builder type(int type) {
            return this;
        }

        public EventChannelUser build() {
            super.type(TYPE_CHANNEL_USER_ADD);
            super.type(TYPE_CHANNEL_USER_REMOVE);
            super.type(TYPE_CHANNEL_USER_UPDATE);
            super.type(TYPE_CHANNEL_USER_REPLACE);
            return new EventChannelUser(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
