/*
 * Plays a timed lottery draw screen. onCreate pulls the lottery message, the winner and the
 * group's online users from ChannelManager, then fills the LoopView with them and adds the current
 * account if it is absent. onResume starts autoScrollRunnable on the shared handler, which scrolls
 * the wheel every 50 ms while counting down openTime, then hands off to slowdownRunnable and
 * reveals the winner. onPause cancels both runnables, the background music and the home-key
 * receiver, so the countdown resumes where it stopped.
 */
package org.cyridor.hello.chat.sweepstake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.voice.Player;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.channel.ChannelManager;
import com.cyridor.library.yun.channel.OnlineUser;
import com.cyridor.library.yun.net.socket.data.chat.BaseInfo;
import com.cyridor.library.yun.net.socket.data.chat.Lottery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cyridor.commonlibrary.aty.BaseActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.util.VoiceManager;
import org.cyridor.hello.view.customview.CircleImageView;

public class LotteryActivity extends BaseActivity {

    /**
     * Reason extras carried by ACTION_CLOSE_SYSTEM_DIALOGS; homeFinish closes the screen for the
     * home and recent-apps values.
     */
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private LoopView loopView;
    private RelativeLayout luckGayLayout;
    private CircleImageView luckGayIcon;
    private TextView luckGayName;

    private BaseInfo<Lottery> lotteryMsg;
    private OnlineUser wUser;

    private Handler handler = new Handler();
    /**
     * Amount added to loopView.totalScrollY on each tick; slowdownRunnable counts it down from 40
     * toward zero.
     */
    private int deltaY = 40;
    /**
     * Remaining draw time in milliseconds, -1 until onCreate sets it; onResume starts the draw
     * only while it is positive.
     */
    private int openTime = -1;

    /**
     * Ticks every GAP ms and scrolls by deltaY. For example, with openTime 3000 it reposts itself
     * at 3000, 2950 … 1050. At 1000 it falls to the else branch: it schedules the slowdown, swaps
     * the wheel for the winner's name and picture, stops the music and is not posted again.
     */
    private Runnable autoScrollRunnable = new Runnable() {

        private final static int GAP = 50;
        @Override
        public void run() {
            deltaY = 40;//减速时修改了这个值
            loopView.totalScrollY += deltaY;
            loopView.invalidate();
            if (openTime > 1000) {
                handler.postDelayed(this, GAP);
            } else if (openTime > 0) {
                handler.postDelayed(slowdownRunnable, GAP);
                if (null != wUser) {
                    loopView.setVisibility(View.GONE);
                    luckGayLayout.setVisibility(View.VISIBLE);
                    luckGayName.setText(wUser.nickName);
                    ImageLoaderUtils.loadImageView(LotteryActivity.this, wUser.headPic, luckGayIcon);
                    VoiceManager.getInstance().stopPlay();
                }
            }
            // Counts down after the branch, so the branch sees the value from before this tick;
            // once it is at or below 1000 nothing reposts this runnable.
            openTime -= GAP;
        }
    };

    /**
     * Decrements deltaY from 40 before each step, so it adds 39, 38 … 1 (780 in total) over 39
     * ticks, then lets LoopView settle with a DAGGLE smooth scroll.
     */
    private Runnable slowdownRunnable = new Runnable() {
        @Override
        public void run() {
            deltaY--;
            if (deltaY > 0) {
                loopView.totalScrollY += deltaY;
                loopView.invalidate();
                handler.postDelayed(this, 50);
            } else {
                loopView.smoothScroll(LoopView.ACTION.DAGGLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sweepstake_layout);
        lotteryMsg = ChannelManager.getInstance().getLotteryMsg();
        wUser = ChannelManager.getInstance().getWUser();
        // Both values come from ChannelManager before this screen starts; without them there is
        // nothing to draw, so the activity closes at once.
        if (lotteryMsg == null || wUser == null) {
            JMLog.i("err no data");
            finish();
            return;
        }
        Map<String, OnlineUser> userL = ChannelManager.getInstance().getUserList(lotteryMsg.msgObj.groupID);
        if (null == userL || userL.isEmpty()) {
            JMLog.i("err no list");
            finish();
            return;
        }
        // Copies the map's values so the current account can be appended without touching the
        // shared map. The account is added only when an account ID exists and the group map lacks
        // it, so it never appears twice.
        List<OnlineUser> list = new ArrayList<>(userL.values());
        if(!StringUtils.isEmpty(MtNetUtil.getInstance().getAccountID()) &&!userL.containsKey(MtNetUtil.getInstance().getAccountID())){
            OnlineUser user = new OnlineUser();
            user.accountID = MtNetUtil.getInstance().getAccountID();
            user.nickName = MtUserInfo.getInstance().getName();
            user.headPic = MtUserInfo.getInstance().getImageUrl();
            list.add(user);
        }
        ImageView background = (ImageView) findViewById(R.id.sweepstake_bg);
        loopView = (LoopView) findViewById(R.id.loopView);
        TextView title = (TextView) findViewById(R.id.above_des);
        TextView description = (TextView) findViewById(R.id.below_des);
        TextView cancel = (TextView) findViewById(R.id.sweepstake_close);
        luckGayLayout = (RelativeLayout) findViewById(R.id.luck_gay);
        luckGayIcon = (CircleImageView) findViewById(R.id.luck_gay_icon);
        luckGayName = (TextView) findViewById(R.id.luck_gay_name);
        luckGayLayout.setVisibility(View.GONE);

        title.setText(lotteryMsg.msgObj.lotTitle);
        description.setText(lotteryMsg.msgObj.lotDesc);

        ((GradientDrawable) cancel.getBackground()).setColor(Color.parseColor("#FFFF681E"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LotteryActivity.this.finish();
            }
        });
        loopView.setItems(list);
        loopView.setInitPosition(0);
        // The empty listener makes the background clickable, so taps on it are consumed by it.
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });
        // openTime in the message is in seconds; for example, 5 gives a 5000 ms countdown.
        openTime = lotteryMsg.msgObj.openTime * 1000;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerHomeKeyReceiver();
        // After a pause the countdown continues from the remaining openTime; if that is already
        // 1000 or less, the first tick goes straight to the reveal branch.
        if (openTime > 0) {
            handler.post(autoScrollRunnable);
            if (!StringUtils.isEmpty(lotteryMsg.msgObj.bgm)) {
                VoiceManager.getInstance().playVoice(lotteryMsg.msgObj.bgm, new Player.OnPlayingListener() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onPrepare() {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSystemError(String s) {

                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        VoiceManager.getInstance().stopPlay();
        unregisterHomeKeyReceiver();
        // Removing both runnables stops the wheel while the screen is paused; openTime keeps its
        // value for the next onResume.
        handler.removeCallbacks(autoScrollRunnable);
        handler.removeCallbacks(slowdownRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private BroadcastReceiver mHomeReceiver = null;

    /**
     * Called from onResume and paired with unregisterHomeKeyReceiver in onPause, so a fresh
     * receiver is registered on every resume.
     */
    public void registerHomeKeyReceiver() {
        mHomeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                homeFinish(intent);
            }
        };
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeReceiver, homeFilter);
    }

    public void unregisterHomeKeyReceiver() {
        if (null != mHomeReceiver) {
            unregisterReceiver(mHomeReceiver);
            mHomeReceiver = null;
        }
    }

    private void homeFinish(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (reason != null) {
                if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    finish();
                } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    finish();
                }
            }
        }
    }
    /**
     * Left empty without calling super, so the back key does not close the draw; only the cancel
     * button or the home and recent-apps keys do.
     */
    @Override
    public void onBackPressed() {

    }
}
