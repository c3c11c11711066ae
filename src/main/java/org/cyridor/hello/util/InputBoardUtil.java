/*
 * Hides or shows the soft keyboard for an EditText, and does nothing if either argument is null.
 */
package org.cyridor.hello.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputBoardUtil {
    /**
     * 收起键盘
     */
    public static void hideSoftKeyboard(EditText editText, Context context) {
        if (editText != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            // Uses the field's window token, so the call only has an effect once the view is
            // attached to a window. Flags are 0.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 展开键盘
     */
    public static void showSoftKeyboard(EditText editText, Context context) {
        if (editText != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            // Flags 0 make this an explicit request to show the keyboard for that field.
            imm.showSoftInput(editText, 0);
        }
    }
}
