/*
 * Lazily created shared instance that inflates layout_chat_speak_bottom_click and adds it at the
 * bottom-left of the given RelativeLayout; ChatSpeakPlaceClickedView inflates the same layout with
 * the same placement.
 */
package org.cyridor.hello.chat.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import org.cyridor.hello.R;

public class ChatSpeakBottomClickedView {

    private static ChatSpeakBottomClickedView INSTANCE;

    public static synchronized ChatSpeakBottomClickedView getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ChatSpeakBottomClickedView();
        }
        return INSTANCE;
    }

    /**
     * Each call adds a new, untracked copy, since no reference to the inflated view is kept.
     */
    public void addMessageView(Context context, RelativeLayout relativeLayout) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.layout_chat_speak_bottom_click, null, false);
        layout.setLayoutParams(params);
        relativeLayout.addView(layout);
    }

}
