/*
 * Callbacks for the current channel's live events; EventLive passes each payload already parsed
 * from JSON into its model.
 */
package com.cyridor.library.yun.channel;

import com.cyridor.library.yun.net.socket.data.chat.LiveCheckSignModel;
import com.cyridor.library.yun.net.socket.data.chat.LiveZanModel;

public interface ObserverLive {
    /**
     * 授权通过 并返回在线人数
     */
    void safeCheck(String gt,LiveCheckSignModel model);

    /**
     * 接收vip送出的赞
     *
     * @param gt 频道标识
     */
    void liveVipZan(String gt, LiveZanModel model);

}
