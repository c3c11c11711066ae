/*
 * Dialog click callback with two strings, plus an optional click1 that defaults to doing nothing.
 */
package org.cyridor.hello.chat.interfaces;

import android.content.DialogInterface;

public interface OnDialogClickListener {
    void click(String info1,String info);
    default void click1(DialogInterface dialog, Object object){};
}
