package org.cyridor.hello.community;

import com.cyridor.library.yun.channel.EventStateless;
import com.cyridor.library.yun.channel.Observable;
import com.cyridor.library.yun.channel.ObserverStateless;
import com.cyridor.library.yun.channel.QNManager;

public class CommunityP implements ICommunityContract.Presenter, ObserverStateless {
    private EventStateless eventStateless = null;
    private ICommunityContract.View view;

    public CommunityP(ICommunityContract.View view) {
        this.view = view;
    }

    @Override
    public void resume() {
        if (eventStateless == null) {
            // 502: event after which the server base address is available
            eventStateless = new EventStateless.Builder().type(502).observer(this).notifyOnBackground().build();
        }
        // The event is registered on every resume and unregistered in pause(), so one event object
        // is reused across cycles.
        Observable.getInstance().register(eventStateless);
        eventStateless.notifyBeforeData();
    }

    @Override
    public void pause() {
        Observable.getInstance().unregister(eventStateless);
    }

    @Override
    public void newMsg(int msgType) {
        // Only type 502 reaches the view, with the current base URL. Other types are ignored.
        if (view != null) {
            if (msgType == 502) {
                view.onPageAddress(QNManager.getInstance().getBaseUrl());
            }
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
