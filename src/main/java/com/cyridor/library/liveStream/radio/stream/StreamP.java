/*
 * Feeds channel values of type TYPE_CHANNEL_GN to the stream view. resume lazily builds a
 * subscriber on the UI thread, registers it with the shared Observable and replays the last value.
 * pause unregisters it. update forwards non-empty values to onGnChanged.
 */
package com.cyridor.library.liveStream.radio.stream;

import com.cyridor.library.StringUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.yun.channel.EventChannelContent;
import com.cyridor.library.yun.channel.Observable;
import com.cyridor.library.yun.channel.ObserverChannelContent;

public class StreamP implements IStreamContract.Presenter, ObserverChannelContent {

    private IStreamContract.View view;
    private EventChannelContent eventChannelContent;

    StreamP(IStreamContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void resume() {
        // Built once and reused, so the same subscriber object is registered in resume and
        // unregistered in pause.
        if (eventChannelContent == null) {
            eventChannelContent = new EventChannelContent.Builder().
                    observerCurr(this).
                    type(EventChannelContent.TYPE_CHANNEL_GN).
                    notifyOnUi().
                    build();
        }
        Observable.getInstance().register(eventChannelContent);  //注册订阅者
        // Replaying the previous value fills the title right away instead of waiting for the next
        // event.
        eventChannelContent.notifyBeforeData(); //当即把前一条数据通知回来
    }


    @Override
    public void pause() {
        Observable.getInstance().unregister(eventChannelContent);  //取消注册订阅者
    }

    @Override
    public void stop() {

    }


    @Override
    public void update(int type, String key, String value) {
        // A null view or an empty value is only logged. Types other than TYPE_CHANNEL_GN fall
        // through the switch and are dropped.
        if (view != null && !StringUtils.isEmpty(value)) {
            switch (type) {
                case EventChannelContent.TYPE_CHANNEL_GN:

                    if (!StringUtils.isEmpty(value)) {
                        if (view != null) {
                            view.onGnChanged(value);
                        }
                    }
                    break;
            }
        } else {
            JMLog.d("no stream view");
        }
    }
}
