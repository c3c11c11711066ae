/*
 * Abstract AndroidX alert dialog that uses the custom dialog theme. On creation it inflates the
 * subclass layout and turns off cancel on outside touch, then calls the three init hooks in order.
 */
package org.cyridor.hello.chat.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import org.cyridor.hello.R;

public abstract class BaseDialog extends AlertDialog {

    protected BaseDialog(Context context) {
        super(context, R.style.MyCustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        setCanceledOnTouchOutside(false);
        // The hooks run after setContentView so initView can find views. initData follows
        // initView, and initEvent comes last to attach listeners to views that are already set up.
        initView();
        initData();
        initEvent();
    }

    protected abstract int getLayoutRes(); //设置布局Layout

    protected abstract void initView(); //初始化控件

    protected abstract void initData(); //操作控件

    protected abstract void initEvent(); //初始化监听器

}
