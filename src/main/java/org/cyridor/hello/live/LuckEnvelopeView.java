/*
 * Shows the envelope layout in a bottom sheet, one at a time: show builds the view and dialog only
 * while mainLayout is null, and the dismiss listener resets both fields so the next show builds
 * them again. Subclasses react to closing by overriding onDismiss.
 */
package org.cyridor.hello.live;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.cyridor.hello.R;

public class LuckEnvelopeView {


    private ConstraintLayout mainLayout = null;
    private BottomSheetDialog bottomSheetDialog;

    public void show(Activity activity) {
        if (mainLayout == null) {
            mainLayout = (ConstraintLayout) LayoutInflater.from(activity).inflate(R.layout.view_luck_envelope, null);

            bottomSheetDialog = new BottomSheetDialog(activity, R.style.CustomBottomSheetDialog);
            bottomSheetDialog.setContentView(mainLayout);// 设置bottomSheetDialog的view;
            // 使 bottomSheetDialog的背景不再是默认的统一的黑色背景，这样就可以设置自定义背景
            ((ViewGroup) mainLayout.getParent()).setBackgroundResource(R.color.transparent);
            // 设置监听器
            bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing both fields here reopens the guard in show, and calling onDismiss
                    // last lets an override see the reset state.
                    mainLayout = null;
                    bottomSheetDialog = null;
                    LuckEnvelopeView.this.onDismiss();
                }
            });
            bottomSheetDialog.show();
        }
    }



    protected void onDismiss() {
    }


    protected void onClickMenu(String menuType) {
    }
}
