/*
 * Concrete BaseDialog that only supplies the lottery layout. Its three init hooks are empty, so
 * the dialog shows that layout with no views bound and no listeners attached.
 */
package org.cyridor.hello.chat.dialog;

import android.content.Context;

import org.cyridor.hello.R;

public class LotteryWebDialog extends BaseDialog {

    protected LotteryWebDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_lottery_dialog;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

    }
}
