/*
 * Presenter that feeds the exhibition map view from two sources: channel-user events from
 * Observable and SOS events from QNManager. start registers an EventChannelUser built with this
 * presenter as observer and notifyOnUi, then calls notifyBeforeData on it, and stop unregisters
 * the same event. resume installs the SOS listener on QNManager and pause sets it back to null, so
 * SOS callbacks only reach this presenter between those two calls. User events are forwarded
 * straight to the view, while SOS events are posted to the main thread first.
 */
package org.cyridor.hello.chat.map;

import com.cyridor.library.StringUtils;
import com.cyridor.library.yun.channel.EventChannelUser;
import com.cyridor.library.yun.channel.Observable;
import com.cyridor.library.yun.channel.ObserverChannelUser;
import com.cyridor.library.yun.channel.OnlineUser;
import com.cyridor.library.yun.channel.QNManager;
import com.cyridor.library.yun.net.socket.data.chat.BaseInfo;
import com.cyridor.library.yun.net.socket.data.chat.SosInfo;

import java.util.List;
import java.util.Map;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.util.VoiceManager;

public class ExhibitionP implements ExhibitionContract.Presenter,ObserverChannelUser {
    /**
     * Built lazily in start and then kept, so every start and stop cycle registers and unregisters
     * the same instance.
     */
    private EventChannelUser event = null;
    private final ExhibitionContract.View view;
    public ExhibitionP(ExhibitionContract.View view){
        this.view = view;
    }
    @Override
    public void start() {
        if(this.event == null){
            event = new EventChannelUser.Builder().observer(this)
                    .notifyOnUi().build();
        }
        Observable.getInstance().register(this.event);
        // Runs after register, on the event that was just registered.
        this.event.notifyBeforeData();
    }

    @Override
    public void resume() {
        QNManager.getInstance().setSosListener(sosListener);
    }

    @Override
    public void pause() {
        QNManager.getInstance().setSosListener(null);
    }

    @Override
    public void stop() {
        Observable.getInstance().unregister(this.event);
    }

    /**
     * view is final, so these null checks only matter if null was passed to the constructor.
     */
    @Override
    public void add(String TAG, OnlineUser onlineUser) {
        if(this.view!=null){
            // Users arriving through the channel are never shown as selected and never move the
            // map.
            this.view.add(onlineUser,false,false);
        }
    }

    @Override
    public void remove(String TAG, String accountId) {
        if(this.view!=null){
            this.view.remove(accountId);
        }
    }

    @Override
    public void update(String TAG, OnlineUser onlineUser) {
        if(this.view!=null){
            this.view.update(onlineUser);
        }
    }

    @Override
    public void replace(String TAG, Map<String, OnlineUser> channelUser) {
        if(this.view!=null){
            // Takes the current SOS map from QNManager as well, so the view can redraw users and
            // SOS marks together from one call.
            this.view.replace(channelUser,QNManager.getInstance().getSosMap());
        }
    }

    /**
     * Each callback posts its work to the main thread and checks view again inside the Runnable
     * before touching it.
     */
    private final QNManager.SosListener sosListener = new QNManager.SosListener() {
        @Override
        public void newSos(final BaseInfo<SosInfo> sosUser) {
            if(view!=null){
                AppExecutors.getInstance().mainThread().post(new Runnable() {
                    @Override
                    public void run() {
                        if(view!=null){
                            view.newSos(sosUser);
                            // The sound and spoken prompt play only when fromUser differs from
                            // toUser. The casts to raw BaseInfo are used to reach those two
                            // fields.
                            if(sosUser!=null&&!((BaseInfo)sosUser).fromUser.equals(((BaseInfo)sosUser).toUser)){
                                VoiceManager.getInstance().playTipAnyway(7);
                                // The spoken text puts msgObj.content between the two fixed
                                // phrases, or nothing when the content is empty.
                                VoiceManager.getInstance().ttsText("有卡友需要你的帮助"
                                        +(StringUtils.isEmpty(sosUser.msgObj.content)?"":sosUser.msgObj.content)
                                        +"点击去帮助他",false,"ch_so");
                            }
                        }

                    }
                });

            }

        }

        @Override
        public void removeSos(final List<BaseInfo<SosInfo>> removeMapSos, final List<OnlineUser> removeListSos) {
            if(view!=null){
                AppExecutors.getInstance().mainThread().post(new Runnable() {
                    @Override
                    public void run() {
                        if(view!=null){
                            view.removeSos(removeMapSos,removeListSos);
                        }

                    }
                });

            }

        }
    };
}
