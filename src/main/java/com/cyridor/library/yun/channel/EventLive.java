/*
 * Forwards live-room events of the current channel to an ObserverLive. build fixes the subscribed
 * types to the safe check and VIP like codes. isValidArg checks only the observer and the type.
 * doUpdate itself drops events for other channels or for a channel missing from ChannelContainer.
 * It then parses the JSON content into the matching model with GsonUtils and passes it on.
 */
package com.cyridor.library.yun.channel;

import com.cyridor.library.yun.event.Event;
import com.cyridor.library.yun.net.socket.data.chat.LiveCheckSignModel;
import com.cyridor.library.yun.net.socket.data.chat.LiveZanModel;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;

public class EventLive extends EventBridge {

    static final int TYPE_LIVE_SAFE_CHECK = 5001,
            TYPE_LIVE_VIP_ZAN=5002;

    private final ObserverLive observer;

    private EventLive(Builder builder) {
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
     * No group type check here; the null and current-gt tests happen per case in doUpdate.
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
        switch (type) {
            case TYPE_LIVE_SAFE_CHECK: {
                // A null gt, or one that is not the current gt, ends the update without notifying.
                if (gt == null || !gt.equals(ChannelContainer.getInstance().getCurrGt())) {
                    return;
                }

                // The channel is used only for this check, which confirms the current gt still has
                // a container entry.
                Channel channel = ChannelContainer.getInstance().getByGt(gt);
                if (channel == null) {
                    return;
                }

                // When gsonToBean returns null the observer is not called.
                LiveCheckSignModel model = GsonUtils.gsonToBean(content, LiveCheckSignModel.class);
                if (model != null)
                    observer.safeCheck(gt,model);
            }
            break;
            case TYPE_LIVE_VIP_ZAN: {
                    if(gt == null || !gt.equals(ChannelContainer.getInstance().getCurrGt())){
                        return;
                    }

                Channel channel = ChannelContainer.getInstance().getByGt(gt);
                if(channel == null){
                    return;
                }

                LiveZanModel model = GsonUtils.gsonToBean(content, LiveZanModel.class);
                if(model != null)
                    observer.liveVipZan(gt,model);
            }
            break;
            default:
                break;
        }
    }

    public static class Builder extends Event.EventBuilder<Builder> {
        private ObserverLive observer;

        public Builder observer(ObserverLive observer) {
            this.observer = observer;
            return this;
        }

        /**
         * Ignores its argument so build alone decides the two subscribed codes.
         */
        @Override
        public Builder type(int type) {
            return this;
        }

        public EventLive build() {
            super.type(TYPE_LIVE_SAFE_CHECK);
            super.type(TYPE_LIVE_VIP_ZAN);
            return new EventLive(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }


}
