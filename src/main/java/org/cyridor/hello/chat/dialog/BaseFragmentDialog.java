/*
 * Abstract dialog on the framework android.app.AlertDialog, with the same custom theme and the
 * same creation sequence: it inflates the subclass layout, blocks cancel on outside touch, and
 * then runs the init hooks.
 */
package org.cyridor.hello.chat.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import org.cyridor.hello.R;

public abstract class BaseFragmentDialog extends AlertDialog {

    protected BaseFragmentDialog(Context context) {
        super(context, R.style.MyCustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        setCanceledOnTouchOutside(false);
        // The order matters here: the layout must be set before initView looks up views, and
        // listeners are attached last in initEvent.
        initView();
        initData();
        initEvent();
    }

    protected abstract int getLayoutRes(); //设置布局Layout

    protected abstract void initView(); //初始化控件

    protected abstract void initData(); //操作控件

    protected abstract void initEvent(); //初始化监听器

}
