/*
 * Presenter that passes the community base URL to its view. resume registers a base-URL event with
 * the shared Observable and calls notifyBeforeData on it. pause unregisters the event. newMsg
 * answers only that event type, handing the view the URL held by QNManager. start and stop do
 * nothing.
 */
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
        // The event is built once and reused, so every pause and resume registers and unregisters
        // the same object.
        if (eventStateless == null) {
            eventStateless = new EventStateless.Builder().type(EventStateless.TYPE_COMMUNITY_BASE_URL).observer(this).notifyOnBackground().build();
        }
        Observable.getInstance().register(eventStateless);
        eventStateless.notifyBeforeData();
    }

    @Override
    public void pause() {
        Observable.getInstance().unregister(eventStateless);
    }

    @Override
    public void newMsg(int msgType) {
        if (view != null) {
            if (msgType == EventStateless.TYPE_COMMUNITY_BASE_URL) {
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
