/*
 * Defers delivery of a network result: the constructor captures the callback and the result, and
 * run() later calls onResult with them.
 */
package org.cyridor.hello.chat;

import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.hello.chat.interfaces.NetWorkInterface;

class DeliverResult4 implements Runnable {
    final ChatActivity chatActivity;
    final NetWorkInterface networkCallBack;
    final JsonUtils.Result result;

    DeliverResult4(ChatActivity activity, NetWorkInterface networkCallBack, JsonUtils.Result result) {
        chatActivity = activity;
        this.networkCallBack = networkCallBack;
        this.result = result;
    }

    @Override
    public void run() {
        // The callback runs on the thread that executes this Runnable, not on the thread that
        // built it.
        networkCallBack.onResult(result);
    }
}
