/*
 * Splits the history screen into presenter and view: the presenter adds getChatHistory to
 * BasePresenter's calls, and the view receives a fetched page, one live voice, or a status text.
 */
package org.cyridor.hello.chat.history;

import com.cyridor.library.yun.channel.bean.VoiceInfo;
import com.cyridor.library.yun.net.socket.data.chat.BaseInfo;
import com.cyridor.library.yun.net.socket.data.chat.GroupVoiceInfo;

import java.util.List;

import org.cyridor.commonlibrary.aty.BasePresenter;

public interface IHistoryContract  {
    interface Presenter extends BasePresenter {
        void getChatHistory();
    }

    interface View {
        void insertHistory(List<BaseInfo<GroupVoiceInfo>> list);

        void insertNew(VoiceInfo info);

        void showMsg(String msg);
    }
}
