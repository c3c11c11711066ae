/*
 * Pins the view_live_left_order layout to the bottom-left corner of a given RelativeLayout and
 * removes it on dismiss. isAdded and mainLayout together keep it from being added twice.
 */
package org.cyridor.hello.live;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.cyridor.hello.R;
import org.cyridor.hello.util.ViewHelper;

public class LeftOrderView {

    private LinearLayout mainLayout = null;
    private boolean isAdded = false;

    public void show(Activity activity, RelativeLayout liveActiveLayout) {
        if (!isAdded && mainLayout == null) {
            ViewHelper.setScale(activity);
            mainLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.view_live_left_order, null, false);

            // -2 is WRAP_CONTENT, so the view takes its content's size in both directions.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // A second show call does nothing until dismiss clears both flags.
            liveActiveLayout.addView(mainLayout, params);
            isAdded = true;
        }

    }

    /**
     * Removes the view from the parent and drops the reference, so a later show call adds it again.
     */
    public void dismiss(Activity activity, RelativeLayout liveActiveLayout) {
        if (isAdded && mainLayout != null) {
            liveActiveLayout.removeView(mainLayout);
            mainLayout = null;
            isAdded = false;
        }
    }

}
