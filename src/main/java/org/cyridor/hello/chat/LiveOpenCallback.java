/*
 * Responds to a network result by closing the shared loading dialog and opening
 * LiveOpenReadyActivity from the chat activity.
 */
package org.cyridor.hello.chat;

import android.content.Intent;

import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.hello.chat.interfaces.NetWorkInterface;
import org.cyridor.hello.live.LiveOpenReadyActivity;
import org.cyridor.hello.view.dialog.LoadingDialog;

class LiveOpenCallback implements NetWorkInterface {
    final ChatActivity chatActivity;

    LiveOpenCallback(ChatActivity activity) {
        chatActivity = activity;
    }

    @Override
    public void onResult(JsonUtils.Result result) {
        // Closed before the next activity starts.
        LoadingDialog.getInstance().close();
        chatActivity.startActivity(new Intent(chatActivity, LiveOpenReadyActivity.class));
    }
}
