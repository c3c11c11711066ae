/*
 * Forwards question-and-answer events to an ObserverQn, passing the raw content string through
 * without any channel or group type check. build subscribes four codes, and doUpdate maps answer,
 * refuse and over to the observer method of the same name.
 */
package com.cyridor.library.yun.channel;

import com.cyridor.library.yun.event.Event;

import org.cyridor.commonlibrary.pool.AppExecutors;

public class EventQn extends EventBridge {
    static final int TYPE_QN_ANSWER = 401,
            TYPE_QN_REFUSE=402,
            TYPE_QN_OVER=403,
            TYPE_QN_ONLINE=404;

    private final ObserverQn observer;

    private EventQn(Builder builder) {
        super(builder);
        observer = builder.observer;
    }

    @Override
    public void notifyBeforeData() {
        if (types == null || types.isEmpty()) {
            return;
        }
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Only the observer and the subscribed code are checked; gt is never examined in this class.
     */
    @Override
    boolean isValidArg(int type, String groupType, String content) {
        if (observer == null) {
            return false;
        }
        if (!contain(type)) {
            return false;
        }

        return true;
    }

    /**
     * TYPE_QN_ONLINE is subscribed but has no case, so it falls to default and nothing is called.
     */
    @Override
    void doUpdate(int type, String gt, String content) {
        switch (type) {
            case TYPE_QN_ANSWER:

                observer.answer(content);

                break;
            case TYPE_QN_REFUSE:
                observer.refuse(content);
                break;
            case TYPE_QN_OVER:

                observer.over(content);
                break;

            default:
                break;
        }
    }

    public static class Builder extends Event.EventBuilder<Builder> {
        private ObserverQn observer;

        public Builder observer(ObserverQn observer) {
            this.observer = observer;
            return this;
        }

        /**
         * Ignores the argument; the four codes in build are the whole subscription.
         */
        @Override
        public Builder type(int type) {
            return this;
        }

        public EventQn build() {
            super.type(TYPE_QN_ANSWER);
            super.type(TYPE_QN_REFUSE);
            super.type(TYPE_QN_OVER);
            super.type(TYPE_QN_ONLINE);
            return new EventQn(this);
        }

        @Override
        protected Builder self() {
            return this;
        }


    }
}
