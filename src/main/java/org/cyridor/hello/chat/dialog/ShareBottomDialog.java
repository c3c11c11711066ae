/*
 * Bottom sheet dialog that shows a share layout pinned to the bottom of the screen at full screen
 * width, sliding in with a bottom-to-top animation. Back, an outside tap, or the cancel text
 * dismisses it. Several option rows are looked up, but only the cancel text gets a click listener.
 */
package org.cyridor.hello.chat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.cyridor.hello.R;
import org.cyridor.hello.chat.msgadapter.ParameterUtil;

public class ShareBottomDialog extends Dialog {

    private final RelativeLayout rl_wechat;
    private final RelativeLayout rl_sx;
    private final RelativeLayout rl_jb;
    private final TextView tv_cancle;
    private final RelativeLayout rl_store;
    private final Context context;

    public ShareBottomDialog(Context context) {
        super(context, R.style.common_my_dialog_style);
        this.context = context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(lp);

        setContentView(R.layout.dialog_sharebottom);
        // The width is applied after setContentView through setAttributes, so it replaces the
        // layout's own window width.
        lp.width = ParameterUtil.screenWidth(context);
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.BottomToTopAnim);

        // The row lookups depend on dialog_sharebottom defining these ids. findViewById works here
        // because the content view was set above.
        rl_sx = findViewById(R.id.rl_sx);
        rl_wechat = findViewById(R.id.rl_wechat);
        rl_store = findViewById(R.id.rl_store);
        rl_jb = findViewById(R.id.rl_jb);
        tv_cancle = findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }
}
