/*
 * Shows a message as a long custom-view toast at the top centre of the screen, inflating its
 * layout through the given activity and putting the text into its show_text view; null or empty
 * messages show nothing.
 */
package org.cyridor.commonlibrary.aty;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.cyridor.commonlibrary.R;

public class ChatChangeModeTopTextView {
    public static void showMessageView(Activity activity, String message){
        if(TextUtils.isEmpty(message)){
            return;
        }
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_change_mode_top_text, null, false);
        TextView show_text = view.findViewById(R.id.show_text);
        show_text.setText(message);
        // The toast is built on the application context, while the layout was inflated with the
        // activity's inflater.
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }
}
