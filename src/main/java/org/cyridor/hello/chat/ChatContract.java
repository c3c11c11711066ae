/*
 * Declares three interfaces for the chat screen: Presenter adds recording and like or dislike
 * actions to BasePresenter, View lists the operations the screen exposes to its presenter, and
 * Live receives events that carry a LiveCheckSignModel or a LiveZanModel.
 */
package org.cyridor.hello.chat;

import com.cyridor.library.yun.channel.bean.VoiceInfo;
import com.cyridor.library.yun.net.socket.data.chat.LiveCheckSignModel;
import com.cyridor.library.yun.net.socket.data.chat.LiveZanModel;

import org.cyridor.commonlibrary.aty.BasePresenter;
import org.json.JSONObject;

public interface ChatContract {

    interface Presenter extends BasePresenter {

        void startRecord();

        void startLongRecord();

        void recordOver();

        void dislike();

        void like();
    }

    interface View {

        void dismissPlayView();

        void showPlayView(VoiceInfo voiceInfo);

        void dismissRecordView();

        void showRecordView(int recordTime);

        void earlyFinishRecord();

        void showTip(String tip);

        void hiddenWebView();

        void setImageFragment(String url, String type);

        void cameraCompat();

        void takePhoto(String path);

        void recordVideo(String path);

        void lottery();

        void tableScreen();

        void closeCard(String cardId, String cardType);

        void onChannelRadio(String channel, String radioUrl);

        /**
         * Returned as an int rather than a boolean, so callers must compare it with the same
         * status values the implementation returns.
         */
        int getWebViewVisibleStatus();

        /**
         * Takes the coordinates as two doubles, latitude first and longitude second.
         */
        void startOtherMap(double lat, double lng);

        void showWebView();

        void liveSelect();

        void liveJoin(String liveID);

        void readMessage(String text, boolean force);

        void showDriverModeSwitcher();

        void sendWebMessage(JSONObject msg);
    }

    interface Live {

        /**
         * The channel's unique id comes alongside the model, so one implementation can serve
         * several channels.
         */
        void showSafeCheck(String channelUniqueId, LiveCheckSignModel liveCheckSignModel);

        void liveVipZan(String userId,LiveZanModel liveZanModel);

    }
}
