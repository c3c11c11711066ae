/*
 * Shows an update prompt built from a map of update fields and hands the user's confirm choice
 * back to the caller. The three-argument constructor stores the map and a SureUpdate callback.
 * onCreate then reads the keys forceInstall, updateInfo, versionName and fileSize to fill the text
 * and to decide whether cancel is offered. Confirm calls the callback with this dialog, while
 * cancel only dismisses it.
 */
package org.cyridor.hello.service;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyridor.library.StringUtils;

import java.util.HashMap;

import org.cyridor.hello.R;

/**
 * 显示是否更新的对话框
 */
public class ServiceDialog extends Dialog {

    public Context context;

    public HashMap<String, String> updateInfo;

    public ServiceDialog self;

    public TextView updateInfoView;
    public Button cancelButton;
    public SureUpdate listener;

    /**
     * Implemented by the caller and passed to the three-argument constructor; the other
     * constructors do not set it.
     */
    public interface SureUpdate{
        void sureUpdate(ServiceDialog dialog);
    }

    public ServiceDialog(@NonNull Context context, HashMap<String, String> updateInfo, SureUpdate listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.updateInfo = updateInfo;
        self = this;
    }

    public ServiceDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ServiceDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Comes after the no-title request because Android requires window features to be
        // requested before content is set.
        setContentView(R.layout.dialog_update);
        // 设置默认是否能够取消
        setCanceledOnTouchOutside(false);
        // 新版本信息
        updateInfoView = findViewById(R.id.tv_update_info);
        cancelButton = findViewById(R.id.btn_cancle);
        // Only a forceInstall value of exactly "true" hides cancel; INVISIBLE still keeps the
        // button's space in the layout.
        if("true".equals(updateInfo.get("forceInstall"))){
            cancelButton.setVisibility(View.INVISIBLE);
        }
        // With empty update text the view keeps its layout text. Otherwise a bold version line, an
        // optional size line and the update text are joined as HTML.
        if (!updateInfo.get("updateInfo").isEmpty()){
            String updateinfo = "<b>当前最新版本："+ updateInfo.get("versionName") +"</b> <br/>";
            if(!StringUtils.isEmpty(updateInfo.get("fileSize")) && !"0".equals(updateInfo.get("fileSize"))){
                // Integer division turns the byte count into whole megabytes: "3145728" gives 3
                // MB, while "1048575" gives 0 MB.
                updateinfo += "<b>本次更新大小："+ StringUtils.strToInt(updateInfo.get("fileSize"),0)/1024/1024
                        +" MB </b> <br/>";
            }
            updateinfo += updateInfo.get("updateInfo");
            updateInfoView.setText(Html.fromHtml(updateinfo));
        }
        // Makes the text view scroll so long update text stays readable inside the dialog.
        updateInfoView.setMovementMethod(ScrollingMovementMethod.getInstance());  //滚动
        // 更新
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm click does not dismiss the dialog itself; the callback receives the
                // dialog and decides what happens to it.
                listener.sureUpdate(self);
            }
        });
        // 取消
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceDialog.this.dismiss();
            }
        });
    }
}
