/*
 * Shows a popup anchored to the bottom of a layout for a user's SOS message that is held by
 * QNManager, and binds its actions: close, dial, open a web page, and start a call.
 * showPopupWindow inflates the layout, keeps the views in fields, shows the window, and then
 * getInfo fills it on the caller's thread from the cached BaseInfo, reading its msgObj as SosInfo.
 * If no entry is cached, the views keep their layout defaults and no button handlers are set.
 * setLocation updates the location line separately while the popup is open. hasShow and mPopWindow
 * together mark an open window, and hidePopupWindow clears both.
 */
package org.cyridor.hello.chat.popupwindw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.yun.channel.QNManager;
import com.cyridor.library.yun.net.socket.data.chat.BaseInfo;
import com.cyridor.library.yun.net.socket.data.chat.SosInfo;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.qnchat.RoomActivity;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.hello.view.customview.CircleImageView;

public class UserSosPop {

    private boolean hasShow = false;
    private PopupWindow mPopWindow;
    private TextView tvPopNickname;
    private ImageView ivPopVerify;

    private TextView tvPopDesc;

    private TextView tvPopPhone;

    private TextView tvPopPhoneAction;

    private TextView tvPopLocation;
    private TextView tvGotoWeb;

    private TextView tvPopLevel;
    private TextView tvOnlineChat;
    private CircleImageView ivPopHeadpic;
    private ImageView ivSosClose;


    /**
     * Ignored unless the popup is open. getInfo never sets the location, so this is the only place
     * the location line gets its text.
     */
    public void setLocation(String location){
        if (hasShow && mPopWindow != null ) {
            if(tvPopLocation != null) {
                tvPopLocation.setText(location);
            }
        }
    }

    /**
     * Does nothing for an empty account ID; each call builds a new window and view set.
     */
    public  void showPopupWindow(final Activity activity,
                                 final RelativeLayout layout, String accountID) {
        if (StringUtils.isEmpty(accountID)) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.popwindow_sos, null);
        mPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(view);
        mPopWindow.setAnimationStyle(R.style.contextMenuAnimButtom);
        //info
        tvPopNickname = (TextView) view.findViewById(R.id.popup_sos_nickname);
        tvPopLevel = (TextView) view.findViewById(R.id.popup_sos_level);
        ivPopVerify = (ImageView) view.findViewById(R.id.popup_sos_verify);
        tvPopDesc = (TextView) view.findViewById(R.id.popup_sos_desc);
        tvPopLocation = (TextView) view.findViewById(R.id.popup_sos_location);
        tvPopPhone = (TextView) view.findViewById(R.id.popup_sos_phone);
        tvPopPhoneAction = (TextView) view.findViewById(R.id.popup_sos_phone_action);

        tvGotoWeb = (TextView) view.findViewById(R.id.popup_sos_goto_web);
        tvOnlineChat = (TextView) view.findViewById(R.id.popup_sos_online_chat);
        ivSosClose = (ImageView) view.findViewById(R.id.sos_close);
        // headpic
        ivPopHeadpic = (CircleImageView) view.findViewById(R.id.pop_sos_head);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popDismiss();
            }
        });

        // The window is shown first and then filled synchronously, so the content is already in
        // place when this method returns.
        mPopWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
        hasShow = true;
        getInfo(activity, accountID);
    }

    /**
     * Fills the popup with the cached SOS user's info and binds the actions.
     */
    private void getInfo(Activity activity,String accountID) {
           // When no SOS entry is cached for the account, nothing below runs, including the close
           // handler.
           BaseInfo user = QNManager.getInstance().getSosUser(accountID);
           if(user != null ){
               tvPopNickname.setText(((SosInfo)user.msgObj).nickName);
               tvPopLevel.setText(""+((SosInfo)user.msgObj).userLv);
               // An isReal above zero shows the verified drawable; zero or below shows the
               // unverified one.
               ivPopVerify.setImageDrawable(((SosInfo)user.msgObj).isReal > 0 ? activity.getResources().getDrawable(R.drawable.verified):activity.getResources().getDrawable(R.drawable.unverified));
               tvPopDesc.setText(((SosInfo)user.msgObj).content != null ? ((SosInfo)user.msgObj).content:"");
               ImageLoaderUtils.loadImageView(MtApplication.getInstance(), ((SosInfo)user.msgObj).headPic, ivPopHeadpic);
               // Closing also invalidates the cached SOS message for this account, while the other
               // actions only hide the popup.
               ivSosClose.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                        hidePopupWindow(activity);
                        QNManager.getInstance().invalidateMsg(accountID);
                   }
               });
               // With no phone number, the dial action is hidden and the phone label keeps its
               // layout text.
               if(!StringUtils.isEmpty(((SosInfo)user.msgObj).phone)){
                   tvPopPhone.setText("联系电话:  "+((SosInfo)user.msgObj).phone);
                   tvPopPhoneAction.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           // ACTION_DIAL opens the dialer with the number filled in and does not
                           // place the call itself.
                           Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                           phoneIntent.setData(Uri.parse("tel:"+((SosInfo)user.msgObj).phone));
                           activity.startActivity(phoneIntent);
                       }
                   });
               }else{
                   tvPopPhoneAction.setVisibility(View.GONE);
               }
               tvGotoWeb.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // The popup is hidden before the web page opens.
                       hidePopupWindow(activity);
                       ImMainActivity.startToWeb(activity, ((SosInfo)user.msgObj).socUrl);
                   }
               });

               tvOnlineChat.setOnClickListener( new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // Clicks within 500 ms of the last accepted click are ignored; clickTime
                       // starts at 0, so the first click always passes.
                       if(System.currentTimeMillis() - clickTime <= 500){
                           return;
                       }
                       hidePopupWindow(activity);
                       clickTime = System.currentTimeMillis();
                       //发起通话
                       if(StringUtils.isEmpty(((SosInfo)user.msgObj).callRoom)){
                           // With no call room, the popup is already hidden and a failure toast is
                           // shown instead of starting a call.
                           JMLog.i("no room found");
                           AppExecutors.getInstance().mainThread().post(new Runnable() {
                               @Override
                               public void run() {
                                   Toast.makeText(activity,"通话失败", Toast.LENGTH_LONG).show();
                               }
                           });
                           return;
                       }
                       // Starts the outgoing call screen for this account.
                       RoomActivity.start(activity, "type_call_out", true, true,accountID);
                   }
               });
           }
    }
    /**
     * Time of the last accepted online-chat click, in milliseconds from System.currentTimeMillis.
     */
    private long clickTime ;
    /**
     * Called on every dismissal of the window; empty here.
     */
    protected void popDismiss() {

    }

    /**
     * 隐藏窗口
     */
    public  void hidePopupWindow(Context context) {

        // A second call does nothing; setLocation becomes a no-op once this has run.
        if (hasShow) {
            if (mPopWindow != null) {
                mPopWindow.dismiss();
                hasShow = false;
                mPopWindow = null;
            }
        }
    }

}
