/*
 * Shows a group's voice message history as a list and plays a message when its icon is tapped. On
 * creation it builds the list, action bar and pull-to-refresh, then creates HistoryP and asks it
 * for the first page; HistoryP answers through insertHistory, insertNew or showMsg. The activity
 * owns voiceList and passes that same list to HistoryAdapter, so changes made here appear only
 * after a notify call. Taps reach onClick, which starts VoiceManager playback with a
 * PlaybackCallback that drives the adapter's icon animation, and onStop halts playback, animation
 * and the refresh spinner.
 */
package org.cyridor.hello.chat.history;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyridor.library.log.JMLog;
import com.cyridor.library.voice.Player;
import com.cyridor.library.yun.channel.bean.VoiceInfo;
import com.cyridor.library.yun.net.socket.data.chat.BaseInfo;
import com.cyridor.library.yun.net.socket.data.chat.GroupVoiceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.cyridor.commonlibrary.aty.ActivityCollector;
import org.cyridor.commonlibrary.aty.BaseActivity;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.customview.AutoSizeTextView;
import org.cyridor.hello.util.ViewHelper;
import org.cyridor.hello.util.VoiceManager;
import org.cyridor.hello.view.customview.CustomLinearManager;

public class HistoryActivity extends BaseActivity implements IHistoryContract.View, HistoryAdapter.ItemClickListener {

    /**
     * Shared with the adapter by reference; the adapter renders straight from this list, so every
     * change must be followed by a notify call.
     */
    private final List<BaseInfo<GroupVoiceInfo>> voiceList = new ArrayList<>();
    private HistoryAdapter historyAdapter;
    private HistoryP historyP;
    /**
     * Created during activity construction on the main thread, so runnables posted from the
     * presenter's network thread run their UI updates on the main thread.
     */
    private final Handler mHandler = new Handler();
    private SwipeRefreshLayout pullToRefresh;
    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        setContentView(R.layout.activity_history);

        RecyclerView recycleView = this
            .findViewById(R.id.activity_history_recycle);
        CustomLinearManager layout = new CustomLinearManager(this);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(layout);
        historyAdapter = new HistoryAdapter(this, voiceList, this);
        recycleView.setAdapter(historyAdapter);

        findViewById(R.id.history_actionbar).setBackgroundColor(Color.WHITE);
        AutoSizeTextView title = (AutoSizeTextView) findViewById(
                R.id.actionbar_title);
        title.setTextColor(Color.BLACK);
        title.setText("历史消息");
        ImageView left = (ImageView)findViewById(R.id.bt_actionbar_left);
        int padding = ViewHelper.dp2px(this,10);
        left.setPadding(padding,padding,padding,padding);
        left.setImageResource(R.drawable.channel_left_back);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_actionbar_right).setVisibility(View.GONE);
        findViewById(R.id.iv_switch_channel).setVisibility(View.GONE);
        pullToRefresh = (SwipeRefreshLayout)findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh while a fetch is already running does nothing in the presenter, and
                // the spinner then stays up until that fetch ends in insertHistory or showMsg.
                if (historyP != null) {
                    historyP.getChatHistory();
                } else {
                    // Without a presenter nothing would ever end the spinner, so it is stopped
                    // here.
                    pullToRefresh.setRefreshing(false);
                    JMLog.i("something err");
                }
            }
        });
        if (historyP == null) {
            historyP = new HistoryP(this);
        }
        initBasePresenter(historyP);
        // The first page is requested right away; a pull-to-refresh during this request is ignored
        // by the presenter's busy flag.
        historyP.getChatHistory();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends playback and the icon animation, and drops the spinner even if a
        // fetch is still running.
        VoiceManager.getInstance().stopPlay();
        historyAdapter.stopLoopImageLevel();
        pullToRefresh.setRefreshing(false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseBasePresenter(historyP);
    }


    @Override
    public void onClick(String url) {
        // Stops any current clip first so only the newest tap plays; the adapter has already reset
        // its own animation state before calling here.
        VoiceManager.getInstance().stopPlay();
        VoiceManager.getInstance().playVoice(url,new PlaybackCallback());
    }

    @Override
    public void insertHistory(List<BaseInfo<GroupVoiceInfo>> list) {
        // Runs on the presenter's network thread: the list is extended and sorted there, and only
        // the adapter notify and spinner reset are posted to the main thread.
        voiceList.addAll(list);
        Collections.sort(voiceList, new Comparator<BaseInfo<GroupVoiceInfo>>() {
            @Override
            public int compare(BaseInfo<GroupVoiceInfo> o1, BaseInfo<GroupVoiceInfo> o2) {
                // Oldest first, using explicit comparisons rather than subtraction; for msgTime
                // 200 against 100 it returns 1, so 100 sorts ahead. Pages from later refreshes
                // merge into the same time order.
                return o1.msgTime == o2.msgTime ? 0 : o1.msgTime > o2.msgTime ? 1 : -1;
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetChanged();
                }
                if (pullToRefresh != null) {
                    pullToRefresh.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void insertNew(VoiceInfo info) {
        // Wraps a live VoiceInfo in the same shape as server history so the adapter binds and
        // plays it like any other row: one VoiceUrl at index 0 holding the voice, with sn and sh
        // copied for the name and avatar.
        BaseInfo<GroupVoiceInfo> base=new BaseInfo<>();
        base.fromUser = info.ID;
        base.msgID = info.msgID;
        base.msgTime = info.receiveTimeStamp;
        GroupVoiceInfo msg=new GroupVoiceInfo();
        List<GroupVoiceInfo.VoiceUrl> ls=new ArrayList<>();
        // VoiceUrl is an inner class, so it needs the enclosing GroupVoiceInfo instance to be
        // created.
        GroupVoiceInfo.VoiceUrl vu = msg.new VoiceUrl();
        vu.idx = 0;
        vu.url = info.voice;
        ls.add(vu);
        msg.vu = ls;
        msg.sn = info.sn;
        msg.sh = info.sh;
        base.msgObj = msg;
        // Appended at the end without re-sorting, and the adapter is notified directly rather than
        // through mHandler, so this must run on the main thread.
        voiceList.add(base);
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void showMsg(String msg) {
        // Only the spinner reset is posted; the tip call is made on whatever thread calls showMsg.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pullToRefresh != null) {
                    pullToRefresh.setRefreshing(false);
                }
            }
        });
        ActivityCollector.getInstance().showCurrTip(msg);
    }

    /**
     * Ties playback events to the adapter's icon animation; each end state stops the animation and
     * clears VoiceManager's playing flag.
     */
    private class PlaybackCallback implements Player.OnPlayingListener{
        @Override
        public void onPrepare() {
            // The loop starts only if the adapter recorded a tapped icon for this clip.
            historyAdapter.loopImageLevel();
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete() {
            VoiceManager.getInstance().setPlaying(false);
            historyAdapter.stopLoopImageLevel();
        }

        @Override
        public void onError() {
            historyAdapter.stopLoopImageLevel();
            VoiceManager.getInstance().setPlaying(false);
        }

        @Override
        public void onSystemError(String filePath) {
            historyAdapter.stopLoopImageLevel();
            VoiceManager.getInstance().setPlaying(false);
            // When playback fails with a file path, that file is retried with localPlay on the
            // network executor, with a fresh callback so the retry drives the animation again.
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    VoiceManager.getInstance().localPlay(filePath, new PlaybackCallback());
                }
            });
        }
    }

}
