/*
 * Inflates layout_speak_place and adds it at the bottom-left of the given parent; unlike its
 * neighbours it has no shared instance, so callers construct it, and it keeps no state between
 * calls.
 */
package org.cyridor.hello.chat.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import org.cyridor.hello.R;

public class ChatSpeakPlaceView {

    public void addMessageView(Context context, RelativeLayout parent) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.layout_speak_place, null, false);
        layout.setLayoutParams(params);
        parent.addView(layout);
    }
}
