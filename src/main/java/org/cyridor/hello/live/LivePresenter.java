/*
 * Passes live-room channel events on to the ChatContract.Live view: while the screen is resumed
 * this presenter is registered as an observer, and each safety-check and VIP like event goes
 * straight to the view. The event object is built on the first resume and reused; pause
 * unregisters it, and resume registers it again and then calls notifyBeforeData.
 */
package org.cyridor.hello.live;

import com.cyridor.library.yun.channel.EventLive;
import com.cyridor.library.yun.channel.Observable;
import com.cyridor.library.yun.channel.ObserverLive;
import com.cyridor.library.yun.net.socket.data.chat.LiveCheckSignModel;
import com.cyridor.library.yun.net.socket.data.chat.LiveZanModel;

import org.cyridor.commonlibrary.aty.BasePresenter;
import org.cyridor.hello.chat.ChatContract;

public class LivePresenter implements BasePresenter,ObserverLive {
    private final ChatContract.Live mLive;
    /**
     * Built on the first resume with this presenter as observer and delivery on the UI thread,
     * then reused across every later pause and resume.
     */
    private EventLive eventLive=null;
    public LivePresenter(ChatContract.Live live) {
        mLive = live;
    }

    @Override
    public void resume() {
        if (eventLive == null) {
            eventLive = new EventLive.Builder()
                    .observer(this)
                    .notifyOnUi().build();
        }
        // Registration comes before notifyBeforeData, so the event is already registered when that
        // call runs.
        Observable.getInstance().register(eventLive);
        eventLive.notifyBeforeData();
    }

    @Override
    public void pause() {
        Observable.getInstance().unregister(eventLive);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
    @Override
    public void safeCheck(String liveID, LiveCheckSignModel liveCheckSignModel) {
        mLive.showSafeCheck(liveID,liveCheckSignModel);
    }

    @Override
    public void liveVipZan(String liveID, LiveZanModel liveZanModel) {
        mLive.liveVipZan(liveID,liveZanModel);
    }
}
