/*
 * Shared instance that adds the layout_chat_speak_bottom view at the bottom-left of a
 * RelativeLayout at most once and can take it off again. layout and hasAdd are set and cleared
 * together, so a single added view exists for all callers until removeView runs.
 */
package org.cyridor.hello.chat.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import org.cyridor.hello.R;

public class ChatSpeakBottomView {

    private boolean hasAdd = false;
    private static ChatSpeakBottomView INSTANCE;

    private RelativeLayout layout = null;

    /**
     * Because the instance is shared, a view added to one parent blocks adding it to any other
     * parent until removeView is called.
     */
    public static synchronized ChatSpeakBottomView getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ChatSpeakBottomView();
        }
        return INSTANCE;
    }

    public void addMessageView(Context context, RelativeLayout relativeLayout) {
        if (hasAdd) {
            //已经添加
            return;
        }
        if (layout != null){
            //虽然没有添加到界面，但是已经有了页面
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        LayoutInflater inflater = LayoutInflater.from(context);
        layout = (RelativeLayout)inflater.inflate(R.layout.layout_chat_speak_bottom, null, false);
        layout.setLayoutParams(params);
        relativeLayout.addView(layout);
        hasAdd = true;
    }


    public void removeView(RelativeLayout relativeLayout) {
        if (hasAdd) {
            if (layout != null) {
                hasAdd = false;
                // Pass the same parent used in addMessageView: removing from a layout that does
                // not hold the view leaves it on screen, while the state here is cleared anyway.
                relativeLayout.removeView(layout);
                layout = null;
            }
        }
    }
}
