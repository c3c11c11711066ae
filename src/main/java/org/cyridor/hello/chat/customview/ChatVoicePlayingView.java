/*
 * Lazily created shared instance that inflates layout_receive_voice_message and adds it centered
 * in the given RelativeLayout.
 */
package org.cyridor.hello.chat.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import org.cyridor.hello.R;

public class ChatVoicePlayingView {

    private static ChatVoicePlayingView INSTANCE;

    public static synchronized ChatVoicePlayingView getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ChatVoicePlayingView();
        }
        return INSTANCE;
    }

    /**
     * Holds no reference to the added view, so each call stacks another centered copy and this
     * class cannot remove it.
     */
    public void addMessageView(Context context, RelativeLayout relativeLayout) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.layout_receive_voice_message, null, false);
        layout.setLayoutParams(params);
        relativeLayout.addView(layout);
    }
}
