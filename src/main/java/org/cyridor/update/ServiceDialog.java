/*
 * Confirmation dialog for an update described by the server map that MtUpdateService builds.
 * onCreate shows the version, the size in MB and the update text as HTML. It hides cancel when
 * forceInstall is "true", passes the confirm tap to the SureUpdate callback and dismisses on
 * cancel. hashmap and sureUpdate are set only by the three-argument constructor.
 */
package org.cyridor.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

public class ServiceDialog extends Dialog {

    private Context context;
    private TextView tv_update_info;
    private HashMap<String, String> hashmap;
    private Button tv_cancle;
    private ServiceDialog dialog;
    private SureUpdate sureUpdate;

    public ServiceDialog(Context context, int theme) {
        super(context, theme);
    }

    protected ServiceDialog(Context context, boolean cancelable,
                         DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ServiceDialog(Context context, HashMap<String,
            String> hashmap, SureUpdate sureUpdate) {
        super(context);
        this.context = context;
        this.sureUpdate = sureUpdate;
        this.hashmap = hashmap;
        dialog = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置窗口特征：无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置屏幕显示视图布局
        setContentView(R.layout.jm_update_confirm_dialog);
        setCanceledOnTouchOutside(false);
        tv_update_info = (TextView) findViewById(R.id.tv_update_info);
        tv_cancle = (Button) findViewById(R.id.btn_cancle);
        // Only the exact string "true" hides it; INVISIBLE keeps the button's layout space.
        if ("true".equals(hashmap.get("forceInstall"))) {
            tv_cancle.setVisibility(View.INVISIBLE);
        }
        // Without updateInfo the text view keeps the layout's default text.
        if (!TextUtils.isEmpty(hashmap.get("updateInfo"))) {
            String updateInfo = "<b>当前最新版本：" + hashmap.get("versionName") + "</b> <br/>";
            if (!TextUtils.isEmpty(hashmap.get("fileSize")) && !"0".equals(hashmap.get("fileSize"))) {
                // Bytes to whole MB by integer division: 5767168 / 1024 / 1024 gives 5. Unparsable
                // text becomes 0, so the line shows 0 MB.
                int sizeMB = tryParseInteger(hashmap.get("fileSize"), 0) / 1024 / 1024;
                updateInfo = updateInfo + "<b>本次更新大小：" + sizeMB + " MB </b> <br/>";
            }
            updateInfo = updateInfo + hashmap.get("updateInfo");
            tv_update_info.setText(Html.fromHtml(updateInfo));

        }
        // Lets long update text scroll inside the text view.
        tv_update_info.setMovementMethod(ScrollingMovementMethod.getInstance());
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sureUpdate.sureUpdate(dialog);
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface SureUpdate {
        public void sureUpdate(ServiceDialog dialog);
    }

    /**
     * Returns defaultVal on any exception, such as for null or "abc".
     */
    public int tryParseInteger(String value, int defaultVal) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultVal;
        }
    }
}
