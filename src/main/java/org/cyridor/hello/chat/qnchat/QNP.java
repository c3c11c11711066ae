/*
 * Builds an EventQn with itself as observer on the first start, registers it with the shared
 * Observable on each start, and unregisters it on stop. The observer callbacks and the pause and
 * resume methods have empty bodies, so nothing reaches the stored view.
 */
package org.cyridor.hello.chat.qnchat;

import com.cyridor.library.yun.channel.EventQn;
import com.cyridor.library.yun.channel.Observable;
import com.cyridor.library.yun.channel.ObserverQn;

import java.util.List;

//数据处理维护
public class QNP implements IQNContract.Presenter, ObserverQn {
    private EventQn eventQn = null;
    private IQNContract.View view;

    QNP(IQNContract.View view) {
        this.view = view;
    }


    @Override
    public void refuse(String uid) {

    }

    @Override
    public void answer(String uid) {

    }

    @Override
    public void online(List<String> listUid) {

    }

    @Override
    public void over(String uid) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void start() {
        // Built once and then reused, so repeated start and stop cycles register the same event
        // object.
        if (null == eventQn) {
            eventQn = new EventQn.Builder()
                    .observer(this)
                    .notifyOnUi()
                    .build();
        }
        Observable.getInstance().register(eventQn);
        // Runs after register, on the event that is now registered with Observable.
        eventQn.notifyBeforeData();
    }

    @Override
    public void stop() {
        // Leaves eventQn cached, so a later start registers that same instance again.
        Observable.getInstance().unregister(eventQn);
    }
}
