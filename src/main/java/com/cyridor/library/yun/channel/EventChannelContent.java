/*
 * Subscribes an ObserverChannelContent to channel content updates, either for the current channel
 * only or for every channel, depending on which Builder method was called last. notifyBeforeData
 * asks the chosen channels to replay the subscribed types, and later events go through isValidArg
 * and then doUpdate. doUpdate forwards them to the observer, dropping other channels in
 * current-only mode. Callers choose the type codes through the inherited builder type calls, since
 * this Builder does not override type.
 */
package com.cyridor.library.yun.channel;

import com.cyridor.library.StringUtils;
import com.cyridor.library.yun.event.Event;

import java.util.List;

import org.cyridor.commonlibrary.pool.AppExecutors;

public class EventChannelContent extends EventBridge {

    /**
     * Content type codes a caller may subscribe to. Observable routes an event to every registered
     * bridge whose contain accepts its code, so these values must stay distinct from the codes of
     * the other events in this package.
     */
    public static final int TYPE_CHANNEL_GTN = 1,
            TYPE_CHANNEL_OL = 2,
            TYPE_CHANNEL_NOTICE = 3,
            TYPE_CHANNEL_GID = 4,
            TYPE_CHANNEL_GN = 5,
            TYPE_CHANNEL_GRID=11,
            TYPE_CHANNEL_UNREAD_MSG_COUNT = 21,
            TYPE_CHANNEL_VOICE = 22,
            TYPE_CHANNEL_VOICE_TIP = 23,
            TYPE_CHANNEL_RADIO_URL = 31,
            TYPE_CHANNEL_RADIO_TYPE = 32,
            TYPE_CHANNEL_ORDER = 42,
            TYPE_CHANNEL_TP=41,
            TYPE_CHANNEL_SYS = 43,
            TYPE_CHANNEL_GH=44,
            TYPE_CHANNEL_GM = 45,
            TYPE_LOTTERY=49,
            TYPE_RED_CODE=50;


    private final boolean justCurr;
    private final ObserverChannelContent observer;

    private EventChannelContent(Builder builder) {
        super(builder);
        justCurr = builder.justCurr;
        observer = builder.observer;
    }

    @Override
    public void notifyBeforeData() {
        if (types == null || types.isEmpty()) {
            return;
        }

        if (observer == null) {
            return;
        }

        // The replay runs on the network executor, so notifyBeforeData returns before any channel
        // has been asked to notify.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // Current-only mode asks just the current channel; when none is current nothing is
                // replayed.
                if(justCurr){
                    Channel channel = ChannelContainer.getInstance().getCurrChannel();
                    if(channel != null){
                        channel.positiveNotify(types);
                    }
                }else {
                    List<Channel> channels = ChannelContainer.getInstance().getChannelList();
                    if(channels != null && !channels.isEmpty()){
                        for(Channel c : channels){
                            c.positiveNotify(types);
                        }
                    }
                    // Commit runs only in the all-channels branch, once after the loop, even when
                    // the channel list is empty.
                    Scheduler.getInstance().commit();
                }
            }
        });
    }

    @Override
    boolean isValidArg(int type, String groupType, String content) {
        if (!contain(type)) {
            return false;
        }
        if(StringUtils.isEmpty(groupType)){
            return false;
        }

        return true;
    }

    @Override
    public void doUpdate(int type, String gt, String content) {
        if (observer == null) {
            return;
        }

        if(justCurr){
            // Comparing gt against the current gt drops updates for any other channel, and a null
            // gt never matches.
            if(gt != null && gt.equals(ChannelContainer.getInstance().getCurrGt())){
                observer.update(type,gt,content);
            }
        }else {
            observer.update(type,gt,content);
        }



    }

    public static class Builder extends Event.EventBuilder<Builder> {
        private boolean justCurr;
        private ObserverChannelContent observer;

        /**
         * 观察当前聊天channel
         *
         * @param observer 观察者
         * @return builder
         */
        public Builder observerCurr(ObserverChannelContent observer) {
            this.justCurr = true;
            this.observer = observer;
            return this;
        }

        /**
         * 观察所有群内容更新
         *
         * @param ob 观察者
         * @return builder
         */
        public Builder observerAll(ObserverChannelContent ob) {
            this.justCurr = false;
            this.observer = ob;
            return this;
        }

        public EventChannelContent build() {
            return new EventChannelContent(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }


}
