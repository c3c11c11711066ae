/*
 * Shows the anchor's extra menu as a bottom sheet and turns each of its eight button taps into a
 * call to onClickMenu with the matching string constant. Subclasses override onClickMenu to act on
 * a choice and onDismiss to act on closing. mainLayout doubles as an is-showing flag: show builds
 * the sheet only while it is null, and the dismiss listener resets it together with
 * bottomSheetDialog.
 */
package org.cyridor.hello.live;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.cyridor.hello.R;

public class MoreMenuView {

    /**
     * Values passed to onClickMenu; an override compares menuType against them, and each button is
     * wired to exactly one of them.
     */
    public static final String MENU_TYPE_SAFETY_ROLL_CALL = "SAFETY_ROLL_CALL";
    public static final String MENU_TYPE_COIN_LOTTERY = "COIN_LOTTERY";
    public static final String MENU_TYPE_ENVELOPE = "ENVELOPE";
    public static final String MENU_TYPE_CONNECT_MIC = "CONNECT_MIC";
    public static final String MENU_TYPE_VOTE = "VOTE";
    public static final String MENU_TYPE_AUDIO_COMMENT = "AUDIO_COMMENT";
    public static final String MENU_FANS_GROUP_SETTING = "FANS_GROUP_SETTING";
    public static final String MENU_TYPE_CLOSE_LIVE = "CLOSE_LIVE";

    public MoreMenuView() {
    }

    private ConstraintLayout mainLayout = null;
    private BottomSheetDialog bottomSheetDialog;

    public void show(Activity activity) {
        // A second show while the sheet is open does nothing, so taps cannot stack sheets.
        if (mainLayout == null) {
            View rootView = LayoutInflater.from(activity).inflate(R.layout.view_anchor_menu_more, null);
            // The cast throws ClassCastException if the layout's root is any other view type.
            mainLayout = (ConstraintLayout) rootView;
            View mbtn_coin_lottery = rootView.findViewById(R.id.btn_coin_lottery);
            View mbtn_envelope = rootView.findViewById(R.id.btn_red_envelope);
            View mbtn_mic = rootView.findViewById(R.id.btn_connect_mic);
            View mbtn_vote = rootView.findViewById(R.id.btn_vote);
            View mbtn_audio_comment = rootView.findViewById(R.id.btn_audio_comment);
            View mbtn_safety_roll_call = rootView.findViewById(R.id.btn_safety_roll_call);
            View mbtn_fans_group = rootView.findViewById(R.id.btn_fans_group_brand);
            View mbtn_quite = rootView.findViewById(R.id.btn_quit_live);

            // A tap only calls onClickMenu and leaves the sheet open; an override that wants it
            // closed has to call dismiss.
            mbtn_coin_lottery.setOnClickListener(v -> onClickMenu(MENU_TYPE_COIN_LOTTERY));
            mbtn_envelope.setOnClickListener(v -> onClickMenu(MENU_TYPE_ENVELOPE));
            mbtn_mic.setOnClickListener(v -> onClickMenu(MENU_TYPE_CONNECT_MIC));
            mbtn_vote.setOnClickListener(v -> onClickMenu(MENU_TYPE_VOTE));
            mbtn_audio_comment.setOnClickListener(v -> onClickMenu(MENU_TYPE_AUDIO_COMMENT));
            mbtn_safety_roll_call.setOnClickListener(v -> onClickMenu(MENU_TYPE_SAFETY_ROLL_CALL));
            mbtn_fans_group.setOnClickListener(v -> onClickMenu(MENU_FANS_GROUP_SETTING));
            mbtn_quite.setOnClickListener(v -> onClickMenu(MENU_TYPE_CLOSE_LIVE));

            bottomSheetDialog = new BottomSheetDialog(activity, R.style.CustomBottomSheetDialog);
            bottomSheetDialog.setContentView(mainLayout);// 设置bottomSheetDialog的view;
            // 使 bottomSheetDialog的背景不再是默认的统一的黑色背景，这样就可以设置自定义背景
            ((ViewGroup) mainLayout.getParent()).setBackgroundResource(R.color.transparent);
            // 设置监听器
            bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing mainLayout here reopens the guard in show, so the next call builds
                    // a fresh sheet.
                    mainLayout = null;
                    bottomSheetDialog = null;
                    MoreMenuView.this.onDismiss();
                }
            });
            bottomSheetDialog.show();
        }
    }

    public void dismiss() {
        // Needs a sheet built by show, since bottomSheetDialog is used directly; cancel closes the
        // dialog, which also runs the dismiss listener set in show, so mainLayout is reset and
        // onDismiss still fires.
        bottomSheetDialog.cancel();
        bottomSheetDialog = null;
    }

    protected void onDismiss() {
    }


    protected void onClickMenu(String menuType) {
    }
}
