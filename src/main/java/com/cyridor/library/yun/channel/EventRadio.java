/*
 * Subscribes an ObserverRadio to radio type codes chosen through the inherited builder type calls.
 * notifyBeforeData has RadioManager replay the subscribed types on the network executor. Each
 * later event with a subscribed code goes to the observer with its gt and content unchanged.
 */
package com.cyridor.library.yun.channel;

import com.cyridor.library.yun.event.Event;

import org.cyridor.commonlibrary.pool.AppExecutors;

/**
 * radio 事件
 */

public class EventRadio extends EventBridge {

    //radio
    public static final int TYPE_RADIO_ID = 601,
            TYPE_RADIO_NAME = 602,
            TYPE_RADIO_LOGO = 603,
            TYPE_RADIO_DESC = 604,
            TYPE_RADIO_TYPE = 605,
            TYPE_PLAY_TYPE = 606;

    private final ObserverRadio observer;

    private EventRadio(Builder builder) {
        super(builder);
        observer = builder.observer;
    }

    @Override
    public void notifyBeforeData() {
        if (types == null || types.isEmpty()) {
            return;
        }

        // Without an observer no replay is requested, since doUpdate would drop the results
        // anyway.
        if (observer == null) {
            return;
        }

        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                RadioManager.getInstance().positiveNotify(types);
            }
        });
    }

    /**
     * Accepts any subscribed code; the observer null check is left to doUpdate and
     * notifyBeforeData.
     */
    @Override
    boolean isValidArg(int type, String groupType, String content) {
        return contain(type);
    }

    @Override
    public void doUpdate(int type, String gt, String content) {
        if (observer == null) {
            return;
        }

        observer.update(type,gt,content);
    }

    public static class Builder extends Event.EventBuilder<Builder> {
        private boolean justCurr;
        private ObserverRadio observer;

        public Builder observer(ObserverRadio observer) {
            this.observer = observer;
            return this;
        }

        public EventRadio build() {
            return new EventRadio(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
