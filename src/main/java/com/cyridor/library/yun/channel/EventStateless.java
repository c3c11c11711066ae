/*
 * Notifies an ObserverStateless by type code alone; gt and content are discarded. The caller
 * chooses the codes through the inherited builder type calls. notifyBeforeData queues at most one
 * UI item for the Scheduler and then commits. The item is picked in the fixed order table screen,
 * community base url, notice text, live select, live join.
 */
package com.cyridor.library.yun.channel;

import com.cyridor.library.yun.event.Event;

public class EventStateless extends EventBridge {

    /**
     * 平台大屏
     */
    public static final int TYPE_TABLE_SCREEN = 501;

    public static final int TYPE_COMMUNITY_BASE_URL = 502;

    /**
     * 公告消息
     */
    public static final int TYPE_NOTICE_TEXT = 503;

    /**
     * 选手板
     */
    public static final int TYPE_LIVE_SELECT = 504;

    /**
     * 进场
     */
    public static final int TYPE_LIVE_JOIN = 505;


    private final ObserverStateless observer;

    private EventStateless(Builder builder) {
        super(builder);
        observer = builder.observer;
    }

    @Override
    public void notifyBeforeData() {
        if (types == null || types.isEmpty()) {
            return;
        }



                // The else-if chain queues only the first subscribed code in this order. For
                // example, types containing 503 and 505 queue just TYPE_NOTICE_TEXT, and 505 is
                // not replayed.
                if (types.contains(EventStateless.TYPE_TABLE_SCREEN)) {
                    EventItem item = new EventItem.Builder().eventType(EventStateless.TYPE_TABLE_SCREEN).gt("").msg("").forUi().build();
                    Scheduler.getInstance().add(item);
                } else if (types.contains(EventStateless.TYPE_COMMUNITY_BASE_URL)) {
                    EventItem item = new EventItem.Builder().eventType(EventStateless.TYPE_COMMUNITY_BASE_URL).gt("").msg("").forUi().build();
                    Scheduler.getInstance().add(item);
                } else if (types.contains(EventStateless.TYPE_NOTICE_TEXT)) {
                    EventItem item = new EventItem.Builder().eventType(EventStateless.TYPE_NOTICE_TEXT).gt("").msg("").forUi().build();
                    Scheduler.getInstance().add(item);
                } else if (types.contains(EventStateless.TYPE_LIVE_SELECT)) {
                    EventItem item = new EventItem.Builder().eventType(EventStateless.TYPE_LIVE_SELECT).gt("").msg("").forUi().build();
                    Scheduler.getInstance().add(item);
                } else if (types.contains(EventStateless.TYPE_LIVE_JOIN)) {
                    EventItem item = new EventItem.Builder().eventType(EventStateless.TYPE_LIVE_JOIN).gt("").msg("").forUi().build();
                    Scheduler.getInstance().add(item);
                } else {
                    // When none of the five codes is subscribed, null is added in place of an
                    // item.
                    Scheduler.getInstance().add(null);
                }


        // Commit runs whichever branch was taken.
        Scheduler.getInstance().commit();

    }

    /**
     * Requires an observer and a subscribed code; the group type may be empty, matching the empty
     * gt the replay items use.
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

    @Override
    void doUpdate(int type, String gt, String content) {
        // Only the code reaches the observer, so all events of one type look the same to it.
        observer.newMsg(type);
    }


    public static class Builder extends Event.EventBuilder<Builder> {
        private ObserverStateless observer;


        public Builder observer(ObserverStateless observer) {
            this.observer = observer;
            return this;
        }

        public EventStateless build() {
            return new EventStateless(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
