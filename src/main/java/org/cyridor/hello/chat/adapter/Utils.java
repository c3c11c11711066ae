package org.cyridor.hello.chat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Helpers for the video lists, which move one player view from row to row.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Takes the view out of its parent, if it has one, so it can be added elsewhere.
     */
    public static void removeViewFormParent(View v) {
        if (v == null) {
            return;
        }
        ViewParent parent = v.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(v);
        }
    }
}
