/*
 * Channel lifecycle events handed to an ObserverChannel, each with a numeric type code: add,
 * remove, switch success, switch failure and forced channel selection. The Builder registers
 * exactly these five types and ignores type() calls, so isValidArg passes only these codes, and
 * only when an observer is set. notifyBeforeData replays current state to an observer: the pending
 * must-select event from ChannelManager, then an add event for every known gt.
 */
package com.cyridor.library.yun.channel;

import com.cyridor.library.yun.event.Event;

import java.util.List;

import org.cyridor.commonlibrary.pool.AppExecutors;

public class EventChannel extends EventBridge {
    // 用户主动切换频道成功
    static final int TYPE_CHANNEL_SWITCH_SUCC = 103;
    // 用户主动切换频道失败
    static final int TYPE_CHANNEL_SWITCH_FAIL = 104;
    // 通知系统频道移除
    static final int TYPE_CHANNEL_REMOVE = 102;
    // 频道添加
    static final int TYPE_CHANNEL_ADD = 101;
    // 强制选频道
    static final int TYPE_CHANNEL_SHOULD_SELECT = 105;

    private final ObserverChannel observer;

    @Override
    public void notifyBeforeData() {
        // 判断是否有强制选的频道
        // 判断初始进入时频道,推送选频道消息
        if (types != null && !types.isEmpty()) {
            // Runs on the network executor; the Scheduler entries are added first and delivered
            // together by a single commit.
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    EventItem changeChannel = ChannelManager.getInstance().getMustDeliveryChannelChangeEvent();
                    // getMustDeliveryChannelChangeEvent returns null once
                    // hasConsumedChannelChangeEvent has run, and that value is passed to Scheduler
                    // as it is.
                    Scheduler.getInstance().add(changeChannel);
                    List<String> gtList = ChannelContainer.getInstance().getAllGt();
                    if (gtList != null && !gtList.isEmpty()) {
                        for (String gt : gtList) {
                            EventItem ev = new EventItem.Builder()
                                    .eventType(EventChannel.TYPE_CHANNEL_ADD)
                                    .gt(gt)
                                    .msg(gt)
                                    .forUi()
                                    .build();
                            Scheduler.getInstance().add(ev);
                        }
                        // commit runs only when at least one gt exists, so with an empty container
                        // the must-select event is added here but not committed.
                        Scheduler.getInstance().commit();
                    }
                }
            });
        }
    }

    private EventChannel(Builder builder) {
        super(builder);
        observer = builder.observer;
    }

    @Override
    boolean isValidArg(int type, String channelTag, String eid) {
        return observer != null && contain(type);
    }

    @Override
    void doUpdate(int type, String channelTag, String eid) {
        switch (type) {
            case TYPE_CHANNEL_SWITCH_SUCC:
                observer.onChannelChange(channelTag, eid);
                break;
            case TYPE_CHANNEL_SWITCH_FAIL:
                observer.onChannelChangeFailed(channelTag, eid);
                break;
            case EventChannel.TYPE_CHANNEL_REMOVE:
                observer.onDeinitChannel(channelTag);
                break;
            case EventChannel.TYPE_CHANNEL_ADD:
                // Skips the callback when no channel with that gt is registered at delivery time;
                // otherwise genCBItem is built from the channel as it is now.
                if (ChannelContainer.getInstance().getByGt(channelTag) != null) {
                    observer.onAddNewChannel(channelTag, ChannelContainer.getInstance().getByGt(channelTag).genCBItem());
                }
                break;
            case EventChannel.TYPE_CHANNEL_SHOULD_SELECT:
                observer.onChannelShouldSelect(channelTag, eid);
                break;
            default:
                break;
        }
    }

    public static class Builder extends EventBuilder<Builder> {
        private ObserverChannel observer;

        public Builder observer(ObserverChannel observer) {
            this.observer = observer;
            return this;
        }

        public EventChannel build() {
            // Calls super.type because this Builder's own type override ignores its argument.
            super.type(TYPE_CHANNEL_ADD);
            super.type(TYPE_CHANNEL_REMOVE);
            super.type(TYPE_CHANNEL_SWITCH_SUCC);
            super.type(TYPE_CHANNEL_SWITCH_FAIL);
            super.type(TYPE_CHANNEL_SHOULD_SELECT); //强制选频道
            return new EventChannel(this);
        }

        @Override
        protected Builder self() {
            return this;
        }


        /*
            -----------------------------------------------------
                    hide inherit method which build type
            -----------------------------------------------------
         */
        @Override
        public Builder type(int type) {
            // Ignores the argument, so callers cannot register types beyond the five set in build.
            return this;
        }
    }
}
