/*
 * Shows a bottom sheet holding the view_connect_mic_setting layout, with nothing bound to its
 * contents here. show returns early while mainLayout is set, so only one sheet exists at a time.
 */
package org.cyridor.hello.live;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.cyridor.hello.R;

public class ConnectMicSettingView {

    private ConstraintLayout mainLayout = null;
    private BottomSheetDialog bottomSheetDialog;

    public void show(Activity context) {
        if (mainLayout == null) {
            mainLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.view_connect_mic_setting, null);
            bottomSheetDialog = new BottomSheetDialog(context, R.style.CustomBottomSheetDialog);
            bottomSheetDialog.setContentView(mainLayout);
            ((ViewGroup) mainLayout.getParent()).setBackgroundResource(R.color.transparent);
            bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Resets both fields before the hook, so the next show inflates a fresh
                    // layout.
                    mainLayout = null;
                    bottomSheetDialog = null;
                    ConnectMicSettingView.this.onDismiss();
                }
            });
            bottomSheetDialog.show();
        }
    }

    /**
     * Empty hook for subclasses, run after the sheet has been dismissed.
     */
    protected void onDismiss() {

    }
}
