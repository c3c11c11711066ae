/*
 * Lazily created shared instance that inflates the confirm-SOS layout and adds it centered in the
 * given RelativeLayout.
 */
package org.cyridor.hello.chat.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import org.cyridor.hello.R;

public class ChatConfirmSosView {

    private static ChatConfirmSosView INSTANCE;

    public static synchronized ChatConfirmSosView getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ChatConfirmSosView();
        }
        return INSTANCE;
    }

    /**
     * Keeps no reference to what it adds, so each call inflates and appends a fresh copy, and
     * nothing in this class removes it.
     */
    public void addMessageView(Context context, RelativeLayout parent) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.layout_confirm_sos, null, false);
        layout.setLayoutParams(params);
        parent.addView(layout);
    }
}
