package org.cyridor.hello.chat.dialog;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.cyridor.hello.R;

/**
 * Confirm dialog with its own layout. Title, message and button texts are stored by setters and
 * applied in onCreate. A button whose text is empty is hidden.
 */
public class UnitedConfirmDialog extends AlertDialog{
    private DialogInterface.OnClickListener confirmClickListener;
    private TextView titleTv, messageTv;
    private Button yes,no;
    private String titleStr,messageStr,yesStr,noStr;
    private DialogInterface.OnClickListener cacncelClickListener;
    /**
     * A null NO keeps the previous text, but the listener is replaced even when null.
     */
    public void setCancelClickListener(String NO,DialogInterface.OnClickListener listener){
           if(NO!=null){
               this.noStr=NO;
           }
        this.cacncelClickListener=listener;
    }


    /**
     * An empty title falls back to the app name. Confirm always dismisses automatically.
     */
    public static UnitedConfirmDialog getDialog(Context context,String title,String msg,
                                                String yesStr,String NO,
                                                DialogInterface.OnClickListener yesCallback,
                                          DialogInterface.OnClickListener cancelCallback){
        UnitedConfirmDialog dialog=new UnitedConfirmDialog(context);
        dialog.setTitle(TextUtils.isEmpty(title)? context.getString(R.string.app_name):title);
        dialog.setMessage(msg);
        dialog.setConfirmClickListener(yesStr, yesCallback, false);
        dialog.setCancelClickListener(NO,cancelCallback);
        return dialog;
    }

    /**
     * @param isSelfDismiss 为true时点击确认后不自动关闭，由listener自己调用dismiss
     */
    public void setConfirmClickListener(String YES, DialogInterface.OnClickListener listener, boolean isSelfDismiss){
        if(YES!=null){
            this.yesStr=YES;
        }
        this.mDismissByself=isSelfDismiss;
        this.confirmClickListener=listener;

    }

    /**
     * Leaves mDismissByself as it was, false unless set by the other overload.
     */
    public void setConfirmClickListener(String YES, DialogInterface.OnClickListener listener){
        if(YES!=null){
            this.yesStr=YES;
        }
        this.confirmClickListener=listener;

    }

    public UnitedConfirmDialog(Context context) {
        super(context, R.style.AddGartuity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fans_group_check);
        setCanceledOnTouchOutside(true);
        // initView must run first, because initData and initEvent use the views it looks up.
        initView();
        initData();
        initEvent();

    }

    private boolean mDismissByself;
    private void initEvent(){
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirmClickListener!=null){
                    confirmClickListener.onClick(UnitedConfirmDialog.this,DialogInterface.BUTTON_POSITIVE);
                }
                // Only confirm honours mDismissByself. Cancel always dismisses after its listener.
                if (!mDismissByself){
                    dismiss();
                }
            }
        });
        no.setOnClickListener(v -> {
            if (cacncelClickListener != null) {
                cacncelClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
            dismiss();
        });
    }
    private void initData(){
        // setTitle only stores the text, so a title set after onCreate never reaches the view.
        if(!TextUtils.isEmpty(titleStr)){
            titleTv.setText(titleStr);
        }else{
            titleTv.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(messageStr)){
            // The message is parsed as HTML.
            messageTv.setText(Html.fromHtml(messageStr));
        }else{
            messageTv.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(yesStr)){
            yes.setText(yesStr);
        }else{
            yes.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(noStr)){
            no.setText(noStr);
        }else{
            no.setVisibility(View.GONE);
        }


    }

    private void initView(){
        yes=(Button)findViewById(R.id.yes);
        no=(Button)findViewById(R.id.no);
        titleTv=(TextView)findViewById(R.id.title);
        messageTv=(TextView)findViewById(R.id.message);
    }

    public void setTitle(String title){
        titleStr=title;
    }

    public void setMessage(String msg){
        messageStr=msg;
        // After creation the view is updated directly, but an empty message leaves the old text in
        // place.
        if(messageTv!=null&&!TextUtils.isEmpty(msg)){
            messageTv.setText(Html.fromHtml(messageStr));
        }
    }


    /**
     * The loading animation repeats without end: it runs while the dialog is shown and stops when
     * it is dismissed.
     */
    private ValueAnimator valueAnimator;

    public void setLoading() {
        String []pointers={" . ", " . . ", " . . ."};
        valueAnimator = ValueAnimator.ofInt(0, pointers.length).setDuration(1000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            }
        });
        valueAnimator.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        if (valueAnimator != null) {
            valueAnimator.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }

}
