package org.cyridor.hello.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.cyridor.hello.R;

/**
 * The app's toast: the message on a dark rounded panel in the middle of the screen. It stays
 * long unless setDuration asks for less.
 */
public class AlarmDailog extends Toast {

    private final TextView showText;

    public AlarmDailog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alarm_toast, null);
        showText = view.findViewById(R.id.tv_alarm_text);
        setView(view);
        setGravity(Gravity.CENTER, 0, 0);
        setDuration(Toast.LENGTH_LONG);
    }

    public void setShowText(CharSequence text) {
        showText.setText(text);
    }
}
