/*
 * Bridges channel message events to an IRecycleContract.View. start registers an event with the
 * global Observable, built with this presenter as observer and with delivery on the UI thread, and
 * then asks that event for earlier data. stop unregisters the same event. Each callback forwards
 * to the view, and a close notice is also reported as consumed to ChannelManager.
 */
package org.cyridor.hello.chat.msgadapter;

import com.cyridor.library.yun.channel.ChannelManager;
import com.cyridor.library.yun.channel.EventChannelMsg;
import com.cyridor.library.yun.channel.Observable;
import com.cyridor.library.yun.channel.ObserverChannelMsg;
import com.cyridor.library.yun.channel.bean.ChannelMsgItem;

import java.util.List;

public class RecycleP implements IRecycleContract.Presenter, ObserverChannelMsg {
    private IRecycleContract.View view = null;
    private EventChannelMsg event = null;

    public RecycleP(IRecycleContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        // A new event is built on each start, and stop unregisters the most recent one.
        event = new EventChannelMsg.Builder().observer(this).notifyOnUi().build();
        Observable.getInstance().register(event);
        event.notifyBeforeData();//send before
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void stop() {
        Observable.getInstance().unregister(event);
    }

    @Override
    public void add(String channelId,ChannelMsgItem channelMsgItem) {
        view.add(channelId,channelMsgItem);
    }

    @Override
    public void replace(String channelId, List<ChannelMsgItem> channelMsgItems) {
        view.replace(channelId,channelMsgItems);
    }

    @Override
    public void onCloseChannel(String channelId, String reason) {
        // Only close notices check the view for null; the channel is marked consumed only after
        // the view has handled it.
        if (view != null) {
            view.onCloseChannel(channelId, reason);
            ChannelManager.getInstance().hasConsumedCloseChannel(channelId);
        }
    }
}
