/*
 * Runs the radio screen: the live radio's play button, a time-sorted list of voice chat messages,
 * the user's stats and push-to-talk recording. The RadioP presenter feeds it through the
 * IContractRadio.View methods, which post their work so views and the adapter's list are changed
 * on the main thread: list changes go to listHandler, and stats, scrolling and the record
 * countdown go to mHandler. Audio runs through the StreamerWrapper singleton. onCreate joins a
 * source, onResume and onPause attach and detach the status listener, and every way out of the
 * screen calls quit, which switches back to the RTMP streamer. While a voice message plays, the
 * radio is paused, and needResume makes sure it is resumed exactly once.
 */
package com.cyridor.library.liveStream.radio.radio;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyridor.library.StringUtils;
import com.cyridor.library.liveStream.ILiveStreamer;
import com.cyridor.library.liveStream.StreamerWrapper;
import com.cyridor.library.liveStream.radio.AdapterRadioChat;
import com.cyridor.library.liveStream.radio.stream.FragmentStream;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.text.MyImageSpan;
import com.cyridor.library.voice.Player;
import com.cyridor.library.yun.channel.ChannelManager;
import com.cyridor.library.yun.channel.RadioManager;
import com.cyridor.library.yun.channel.bean.VoiceInfo;
import com.cyridor.library.yun.net.http.request.NetWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.aty.ActivityCollector;
import org.cyridor.commonlibrary.aty.BaseActivity;
import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.customview.AutoSizeTextView;
import org.cyridor.hello.chat.record.RecordView;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.hello.util.VoiceManager;
import org.cyridor.hello.view.customview.CustomLinearManager;
import org.cyridor.hello.view.customview.ImageTextButton;

/**
 * Besides being RadioP's view, it handles its own clicks and touches and registers itself in
 * onCreate as the chat adapter's item listener.
 */
public class FragmentRadio extends BaseActivity implements View.OnClickListener, View.OnTouchListener, IContractRadio.View, AdapterRadioChat.OnItemClickListener {
    /**
     * Key looked up in the JSON map returned by the quit request; only its presence decides
     * whether RadioManager.quitRadio runs.
     */
    private static final String GID = "gID";
    /**
     * 录音倒计时间隔
     */
    private static final int INTERVAL = 1000;
    /**
     * 电台播放开关
     */
    private ImageTextButton ivPlayer;
    /**
     * 当前电台名
     */
    private AutoSizeTextView actionbar_title;
    /**
     * 根布局
     */
    private RelativeLayout rootLayout;
    /**
     * 我上报的
     */
    private TextView uploadTv;
    /**
     * 点赞数
     */
    private TextView likeTv;
    /**
     * 日排名
     */
    private TextView dayRankTv;
    /**
     * 月排名
     */
    private TextView monthRankTv;
    /**
     * 帮助人次
     */
    private TextView helpSumTv;
    /**
     * 最新路况条数
     */
    private TextView newRoadInfoTv;
    /**
     * 今日上报人数
     */
    private TextView dayUploadTv;
    /**
     * 聊天记录recycler
     */
    private RecyclerView radioChatRecycle;
    /**
     * 聊天记录adapter
     */
    private AdapterRadioChat radioChatAdapter;
    /**
     * 聊天记录List
     */
    private final List<VoiceInfo> radioChatBeanList = new ArrayList<VoiceInfo>();
    /**
     * 下拉刷新容器
     */
    private SwipeRefreshLayout pullToRefresh;

    /**
     * Main-thread handler for the record countdown, stat texts and scroll updates. onPause removes
     * all of its pending work, so any update still queued at that point is dropped.
     */
    private final Handler mHandler = new Handler();

    /**
     * Created on the main thread, it applies chat list changes so the adapter's list is only
     * changed on the main thread. It is not cleared on pause, so no chat data is lost.
     */
    private final Handler listHandler = new Handler();

    /**
     * 是否正在切换电台
     */
    private final AtomicBoolean sourceChanging = new AtomicBoolean(false);

    /**
     * 推流拉流状态监听
     */
    private final ILiveStreamer.StatusListener statusListener = new ILiveStreamer.StatusListener() {
        @Override
        public void onCreated() {
        }

        @Override
        public void onPlaying() {
            // These callbacks only report changes made after registration; onResume sets the
            // starting button state itself.
            ivPlayer.setIcon(R.drawable.radio_play);
            ivPlayer.setButtonText("关闭电台");
        }

        @Override
        public void onPause() {
            ivPlayer.setIcon(R.drawable.radio_pause);
            ivPlayer.setButtonText("打开电台");
        }

        @Override
        public void onRelease() {
        }
    };

    /**
     * 电台功能类
     */
    private RadioP radioP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.fragment_radio);
        rootLayout = findViewById(R.id.fragment_radio_root_layout);
        findViewById(R.id.speak_button).setOnTouchListener(this);
        findViewById(R.id.web_bbs).setOnClickListener(this);
        ivPlayer = findViewById(R.id.image_play);
        ivPlayer.setOnClickListener(this);
        uploadTv = findViewById(R.id.radio_upload_num);
        likeTv = findViewById(R.id.radio_been_liked);
        dayRankTv = findViewById(R.id.radio_rank_by_today);
        monthRankTv = findViewById(R.id.radio_rank_by_month);
        helpSumTv = findViewById(R.id.help_sum);
        newRoadInfoTv = findViewById(R.id.new_road_info);
        dayUploadTv = findViewById(R.id.day_upload);
        radioChatAdapter = new AdapterRadioChat(radioChatBeanList, this);
        radioChatRecycle = findViewById(R.id.chat_list);
        CustomLinearManager lm = new CustomLinearManager(this);
        radioChatRecycle.setLayoutManager(lm);
        radioChatRecycle.setAdapter(radioChatAdapter);
        radioChatAdapter.setOnClickListener(this);
        findViewById(R.id.radio_title_back).setOnClickListener(this);
        findViewById(R.id.radio_title_more).setOnClickListener(this);
        actionbar_title = findViewById(R.id.radio_title_des);
        pullToRefresh = findViewById(R.id.radio_pullToRefresh);
        // The presenter is created only here, and the null check keeps it to one per activity
        // instance; onDestroy passes the same instance to releaseBasePresenter.
        if (radioP == null) {
            radioP = new RadioP(this);
        }
        initBasePresenter(radioP);
        radioP.initData();
        // The label spans are set once, before any stat text is built, so every later likeNum,
        // upload or rank call appends already-styled labels.
        initStr();
        join();
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // History is requested only when the streamer is in radio mode and a channel id
                // exists. Otherwise no request is made that could end the refresh, so the spinner
                // is stopped at once.
                String currChannelId = RadioManager.getInstance().getChannelId();
                if (StreamerWrapper.getInstance().getCurrType() == StreamerWrapper.TYPE_RADIO && !StringUtils.isEmpty(currChannelId)) {
                    RadioManager.getInstance().getChatHistory(currChannelId);
                } else {
                    pullToRefresh.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 刷新电台播放状态
        if (StreamerWrapper.getInstance().getStreamer().isPlaying()) {
            ivPlayer.setIcon(R.drawable.radio_play);
            ivPlayer.setButtonText("关闭电台");
        } else {
            ivPlayer.setIcon(R.drawable.radio_pause);
            ivPlayer.setButtonText("打开电台");
        }
        // resume("radio") here and stop("radio") in onStop bracket the time the screen is visible,
        // under the same tag.
        StreamerWrapper.getInstance().resume("radio");
        StreamerWrapper.getInstance().setOnStatusListener(statusListener);
        StreamerWrapper.getInstance().getStreamer().resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching the listener keeps streamer events from updating the button while the screen
        // is hidden.
        StreamerWrapper.getInstance().setOnStatusListener(null);
        radioChatAdapter.stopLoopImageLevel();
        VoiceManager.getInstance().stopPlay();
        // If a voice message had paused the radio, the radio is resumed here, since playback was
        // just stopped. compareAndSet clears the flag, so the playback callback cannot resume it a
        // second time.
        if (needResume.compareAndSet(true, false)) {
            StreamerWrapper.getInstance().getStreamer().resume();
        }
        dismissRecordView();
        // Runs after dismissRecordView, so both the countdown and any queued stat or scroll
        // updates are discarded.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        StreamerWrapper.getInstance().stop("radio");
        if (radioP != null) {
            // Any recording still in progress is ended when the screen is no longer visible.
            radioP.recordOver();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseBasePresenter(radioP);
        // listHandler is cleared only here, so list changes posted while paused still apply until
        // the activity is destroyed.
        listHandler.removeCallbacksAndMessages(null);
        radioChatBeanList.clear();
    }

    @Override
    public void onBackPressed() {
        // quit(true) restarts the RTMP stream that was current before the radio, then the screen
        // closes.
        quit(true);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.radio_title_back:
                quit(true);
                finish();
                break;
            case R.id.image_play:
                // Taps within 350 ms of the last accepted tap are ignored. For example, taps at
                // 1000 and 1200 ms differ by 200, so the second is dropped. clickTime starts at 0,
                // so the first tap always passes.
                if (System.currentTimeMillis() - clickTime > 350) {
                    clickTime = System.currentTimeMillis();
                    StreamerWrapper.getInstance().getStreamer().switchPlayingStatus();
                    // After a manual toggle, StreamerWrapper's resume flag is cleared, so the
                    // user's chosen state is the one kept.
                    StreamerWrapper.getInstance().setNeedResume(false);
                }
                break;
            case R.id.web_bbs:
                ImMainActivity.startToWeb(FragmentRadio.this, "/image_radio");
                // Going to the web page passes false, so the previous RTMP stream is not
                // restarted.
                quit(false);
                finish();
                break;
            case R.id.radio_title_more:
				// FragmentStream is started before quit and finish, so the next screen opens as
				// this one closes.
				startActivity(new Intent(FragmentRadio.this, FragmentStream.class));
                quit(true);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Time of the last accepted play-button tap, in milliseconds from System.currentTimeMillis.
     */
    private long clickTime = 0;
    /**
     * True only once longPressRunnable has fired for the current press; each ACTION_DOWN resets
     * it.
     */
    private boolean holding = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.speak_button:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    holding = false;
                    // A press counts as long after 300 ms, when longPressRunnable starts a long
                    // recording. Returning true keeps the later events of this gesture coming to
                    // this listener.
                    AppExecutors.getInstance().mainThread().postDelayed(longPressRunnable, 300);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Release always cancels the pending long press and then calls startRecord. A
                    // tap shorter than 300 ms therefore reaches startRecord without
                    // startLongRecord ever running.
                    AppExecutors.getInstance().mainThread().removeCallbacks(longPressRunnable);
                    if (radioP != null) {
                        // The needResume flag is handed over: its old value is passed and it is
                        // cleared in one step, so it is acted on only once.
                        radioP.startRecord(needResume.compareAndSet(true, false));
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    AppExecutors.getInstance().mainThread().removeCallbacks(longPressRunnable);
                    // On cancel, startRecord is called only if the long press had already begun.
                    if (holding && radioP != null) {
                        radioP.startRecord(needResume.compareAndSet(true, false));
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 检测用户是否按下  《按住说话》  来进行录音
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Marks the press as held, so a later ACTION_CANCEL still ends the recording through
            // startRecord.
            holding = true;
            if (radioP != null) {
                radioP.startLongRecord(needResume.compareAndSet(true, false));
            }
        }
    };

    /**
     * 录音界面
     */
    private RecordView recordView = null;

    /**
     * Milliseconds left on the record countdown; showRecordView overwrites this starting value of
     * 7000 on each call.
     */
    private int remainingRecordTime = 7000;

    @Override
    public void showRecordView(int duration) {
        remainingRecordTime = duration;
        if (recordView == null) {
            // The view is built once and reused while shown. dismissRecordView sets it to null, so
            // the next call builds a new one.
            recordView = new RecordView(-1, -1, 12, 0) {
                @Override
                protected void onClickSpeak() {
                    radioP.startRecord(false);
                }
            };
            recordView.addRecordView(this, rootLayout, remainingRecordTime, false);
        }
        // Integer division truncates, so 7000 shows "7s" and 2500 shows "2s".
        recordView.setText((remainingRecordTime / 1000) + "s");
        // Removing the pending tick first keeps a single countdown running when showRecordView is
        // called again.
        mHandler.removeCallbacks(updateRunnable);
        mHandler.postDelayed(updateRunnable, INTERVAL);
    }

    @Override
    public void dismissRecordView() {
        if (recordView != null) {
            // The countdown is stopped before the view is removed, so no tick runs for a view that
            // is gone.
            mHandler.removeCallbacks(updateRunnable);
            recordView.removeRecordView(this, rootLayout);
            recordView = null;
        }
    }

    @Override
    public void earlyFinishRecord() {
        dismissRecordView();
        if (radioP != null) {
            radioP.recordOver();
        }
    }

    @Override
    public void showTip(String tip) {
        ActivityCollector.getInstance().showCurrTip(tip);
    }

    @Override
    public void radioName(String name) {
        // An empty name is ignored, and the previous title stays.
        if (!StringUtils.isEmpty(name)) {
            actionbar_title.setText(name);
        }
    }

    /**
     * 切换推过来的播放地址
     */
    private void join() {
        // Only one join runs at a time. A call made while the flag is set only shows the loading
        // tip.
        if (!sourceChanging.compareAndSet(false, true)) {
            ActivityCollector.getInstance().showCurrTip("正在加载电台...");
        } else {
            String type = RadioManager.getInstance().getPlayType();
            if (StringUtils.isEmpty(type)) {
                ActivityCollector.getInstance().showCurrTip("未发现其他电台");
            } else {
                if ("channel".equalsIgnoreCase(type)) {
                    // The channel request blocks, so it runs on the network pool; the actual
                    // switch is posted back to the main thread.
                    AppExecutors.getInstance().networkIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            JsonUtils.Result result = NetWrapper.syncRequest(211);
                            // The flag is cleared as soon as a response arrives, whatever its
                            // code, so a later join can start.
                            sourceChanging.set(false);
                            if (mHandler == null) {
                                return;
                            }
                            //电台推流
                            if ("0".equals(result.code)) {
                                // The channel id is read only after the request succeeds; if it is
                                // empty, no switch happens.
                                final String currChannelId = RadioManager.getInstance().getChannelId();
                                if (!StringUtils.isEmpty(currChannelId)) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            StreamerWrapper.getInstance().switchAndGoTo(FragmentRadio.this, StreamerWrapper.TYPE_RADIO, currChannelId);
                                        }
                                    });
                                }
                            } else if ("-1".equals(result.code)) {
                                ActivityCollector.getInstance().showCurrTip("网络异常，无法切换电台");
                            } else {
                                ActivityCollector.getInstance().showCurrTip("加载电台失败");
                            }
                            sourceChanging.set(false);
                        }
                    });
                } else if ("stream".equalsIgnoreCase(type)) {
                    // The stream and list types only trigger a RadioManager call here and release
                    // the flag straight away.
                    RadioManager.getInstance().getStreamUrl();
                    sourceChanging.set(false);
                } else if ("list".equalsIgnoreCase(type)) {
                    RadioManager.getInstance().isLoop();
                    sourceChanging.set(false);
                } else {
                    sourceChanging.set(false);
                    ActivityCollector.getInstance().showCurrTip("未发现可播放的电台");
                }

            }
        }

    }

    /**
     * 退出当前电台
     *
     * @param changeStream 是否恢复之前的推流
     */
    private void quit(boolean changeStream) {
        // The RTMP url is read before the streamer is switched, so the stream that played before
        // the radio can be recreated.
        final String currRtmpUrl = ChannelManager.getInstance().getCurrRtmpUrl();
        StreamerWrapper.getInstance().switchStreamer(StreamerWrapper.TYPE_RTMP);
        // The old stream is recreated only when requested and a url exists. Otherwise the streamer
        // is switched to RTMP but given no source.
        if (!StringUtils.isEmpty(currRtmpUrl) && changeStream) {
            StreamerWrapper.getInstance().getStreamer().create(this, currRtmpUrl);
        }
        // The quit request can finish after the activity is gone, so it reports results through
        // ActivityCollector and the log.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                //电台退出
                JsonUtils.Result result = NetWrapper.syncRequest(212);
                if ("0".equals(result.code)) {
                    Map map = GsonUtils.gsonToMaps(result.msg, Object.class);
                    // RadioManager is told to leave the radio only when the response carries the
                    // gID key; otherwise only an error is logged.
                    if (map.containsKey(GID)) {
                        String gid = (String) map.get(GID);
                        RadioManager.getInstance().quitRadio(gid);
                        JMLog.i("quit");
                    } else {
                        JMLog.e("e : gid");
                    }
                } else if ("-1".equals(result.code)) {
                    ActivityCollector.getInstance().showCurrTip("网络异常，无法切换电台");
                    JMLog.e("quit radio err ca n");
                } else {
                    ActivityCollector.getInstance().showCurrTip("切换电台失败");
                    JMLog.e("quit radio err");
                }
            }
        });
    }

    /**
     * 设置唯一锁
     */
    private final Object lock = new Object();

    @Override
    public void init(List<VoiceInfo> data) {
        // The adapter holds this same list instance, so every change is made on the main thread
        // under the lock and re-sorted by receive time. The adapter is then refreshed.
        final List<VoiceInfo> items = new ArrayList<VoiceInfo>(data);
        // The data is copied on the caller's thread before posting, so the posted task does not
        // depend on the caller's list afterwards.
        listHandler.post(new Runnable() {
            @Override
            public void run() {
                // lock guards radioChatBeanList, which the adapter also holds; every change to it
                // is made inside this lock.
                synchronized (lock) {
                    radioChatBeanList.clear();
                    radioChatBeanList.addAll(items);
                    // Collections.sort is stable, so messages with equal receive times keep the
                    // order in which they were added.
                    Collections.sort(radioChatBeanList, comparator);
                }
                // The adapter's image loop is stopped before each full refresh.
                radioChatAdapter.stopLoopImageLevel();
                radioChatAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void add(List<VoiceInfo> data) {
        final List<VoiceInfo> items = new ArrayList<VoiceInfo>(data);
        listHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // No duplicate check is made: a message added twice is listed twice.
                    radioChatBeanList.addAll(items);
                    Collections.sort(radioChatBeanList, comparator);
                }
                radioChatAdapter.stopLoopImageLevel();
                radioChatAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void add(final VoiceInfo data) {
        listHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    radioChatBeanList.add(data);
                    Collections.sort(radioChatBeanList, comparator);
                }
                radioChatAdapter.stopLoopImageLevel();
                radioChatAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void remove(final VoiceInfo data) {
        listHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // remove relies on equals and drops only the first match, whereas removeAll
                    // drops every element equal to any item in the copy.
                    radioChatBeanList.remove(data);
                    Collections.sort(radioChatBeanList, comparator);
                }
                radioChatAdapter.stopLoopImageLevel();
                JMLog.i("notify");
                radioChatAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void removeAll(List<VoiceInfo> data) {
        final List<VoiceInfo> items = new ArrayList<VoiceInfo>(data);
        listHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    radioChatBeanList.removeAll(items);
                    Collections.sort(radioChatBeanList, comparator);
                }
                radioChatAdapter.stopLoopImageLevel();
                radioChatAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void changeCurr(final VoiceInfo currInfo) {
        // Posted to mHandler rather than listHandler, so a pending scroll is dropped on pause,
        // unlike list changes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currInfo != null) {
                    // A message the adapter cannot find gives a negative position and no scroll. A
                    // null currInfo also skips the scroll, but the list is still refreshed.
                    int position = radioChatAdapter.getPosition(currInfo);
                    if (position >= 0) {
                        radioChatRecycle.scrollToPosition(position);
                    }
                }
                radioChatAdapter.stopLoopImageLevel();
                radioChatAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * 聊天界面排序
     */
    private final Comparator<VoiceInfo> comparator = new Comparator<VoiceInfo>() {
        // Sorts ascending by receiveTimeStamp, so older messages come first. Direct comparison is
        // used instead of subtraction, so it cannot overflow. For example, 100 against 200 gives
        // -1.
        @Override
        public int compare(VoiceInfo o1, VoiceInfo o2) {
            //根据 接收到的顺序 升序
            return o1.receiveTimeStamp == o2.receiveTimeStamp ? 0
                    : o1.receiveTimeStamp > o2.receiveTimeStamp ? 1 : -1;

        }
    };

    /**
     * 电台信息栏
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * 我上报的
     */
    private final SpannableString uploadStr = new SpannableString("\n我上报的");
    /**
     * 点赞数
     */
    private final SpannableString likeNumStr = new SpannableString("\n被喜欢的");
    /**
     * 日排名
     */
    private final SpannableString dayRankStr = new SpannableString("\n今日排名");
    /**
     * 月排名
     */
    private final SpannableString monthRankStr = new SpannableString("\n本月排名");

    /**
     * 初始化Str
     */
    private void initStr() {
        // Shrinks the four personal stat labels to 60% of the number's size. The spans live on
        // shared fields and are reused each time a stat is shown.
        uploadStr.setSpan(new RelativeSizeSpan(0.6f), 0, uploadStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        likeNumStr.setSpan(new RelativeSizeSpan(0.6f), 0, likeNumStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dayRankStr.setSpan(new RelativeSizeSpan(0.6f), 0, dayRankStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        monthRankStr.setSpan(new RelativeSizeSpan(0.6f), 0, monthRankStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The labels of the three top counters are drawn in opaque white.
        helpSumStr.setSpan(new ForegroundColorSpan(0xffffffff), 0, helpSumStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        newRoadStr.setSpan(new ForegroundColorSpan(0xffffffff), 0, newRoadStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dayUploadStr.setSpan(new ForegroundColorSpan(0xffffffff), 0, dayUploadStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void likeNum(final int like) {
        // Negative values are ignored, leaving the last text shown. For example, 12 becomes "12"
        // followed by the smaller label on its own line.
        if (like >= 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // builder is shared by the four personal stats. Each posted task clears and
                    // refills it on the main thread, one task at a time, just before passing it to
                    // its TextView.
                    builder.clear();
                    builder.append(new SpannableString("" + like)).append(likeNumStr);
                    likeTv.setText(builder);
                }
            });
        }
    }

    @Override
    public void upload(final int sum) {
        // Same pattern as likeNum: a negative count leaves the previous text in place.
        if (sum >= 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    builder.clear();
                    builder.append(new SpannableString("" + sum)).append(uploadStr);
                    uploadTv.setText(builder);
                }
            });
        }
    }

    @Override
    public void dayRank(final int rank) {
        // As with the other personal stats, a rank below zero is not shown.
        if (rank >= 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    builder.clear();
                    builder.append(new SpannableString("" + rank)).append(dayRankStr);
                    dayRankTv.setText(builder);
                }
            });
        }
    }

    @Override
    public void monthRank(final int rank) {
        if (rank >= 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    builder.clear();
                    builder.append(new SpannableString("" + rank)).append(monthRankStr);
                    monthRankTv.setText(builder);
                }
            });
        }
    }

    @Override
    public void likeFail() {
    }

    @Override
    public void likeSucc() {
    }

    @Override
    public void freshOver() {
        pullToRefresh.setRefreshing(false);
    }

    /**
     * Used for the three top counters in the same way builder is used for personal stats. These
     * counters have no lower-bound check, so any number, including a negative one, is shown.
     */
    private final SpannableStringBuilder topBuilder = new SpannableStringBuilder();
    /**
     * 帮助人次
     */
    private final SpannableString helpSumStr = new SpannableString("\n帮助人次");
    /**
     * 最新路况条数
     */
    private final SpannableString newRoadStr = new SpannableString("\n最新路况条数");
    /**
     * 今日上报人数
     */
    private final SpannableString dayUploadStr = new SpannableString("\n今日上报人数");

    @Override
    public void helpSum(final int num) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The icon-plus-number line is built fresh for each update, and the white label is
                // then appended to it.
                SpannableString ss = genImgStr(num, R.drawable.radio_help);
                topBuilder.clear();
                topBuilder.append(ss).append(helpSumStr);
                helpSumTv.setText(topBuilder);
            }
        });
    }

    @Override
    public void newRoad(final int num) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SpannableString ss = genImgStr(num, R.drawable.radio_road);
                topBuilder.clear();
                topBuilder.append(ss).append(newRoadStr);
                newRoadInfoTv.setText(topBuilder);
            }
        });
    }

    @Override
    public void dayUpload(final int num) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SpannableString ss = genImgStr(num, R.drawable.radio_people);
                topBuilder.clear();
                topBuilder.append(ss).append(dayUploadStr);
                dayUploadTv.setText(topBuilder);
            }
        });
    }

    /**
     * 生成带图片的文字
     *
     * @param num     文字
     * @param imageId 图片id
     * @return 带图片的文字
     */
    private SpannableString genImgStr(int num, int imageId) {
        Drawable drawable = getResources().getDrawable(imageId);
        // Sets the icon's drawn size to a fixed 40 by 40 pixels.
        drawable.setBounds(0, 0, 40, 40);
        // Characters 0 to 5 cover "[img]", which MyImageSpan draws as the icon, and the two spaces
        // separate it from the number. For example, num 3 gives "[img]  3".
        SpannableString text = new SpannableString("[img]  " + num);
        text.setSpan(new MyImageSpan(drawable), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    private final AtomicBoolean needResume = new AtomicBoolean(false);

    @Override
    public void onPlay(final String url) {
        JMLog.i("play");
        // Nothing is played while a recording is in progress.
        if (VoiceManager.getInstance().isRecording()) {
            ActivityCollector.getInstance().showCurrTip("正在录音中");
            return;
        }
        // Any voice message still playing is stopped first, so only one plays at a time.
        VoiceManager.getInstance().stopPlay();
        // The flag is set only when pause reports success, so a radio that was not playing is not
        // started later.
        if (StreamerWrapper.getInstance().getStreamer().pause()) {
            needResume.set(true);
        }
        VoiceManager.getInstance().playVoice(url, new PlaybackCallback());
    }

    /**
     * Callbacks for one voice playback. onComplete, onError and onSystemError each stop the
     * adapter's image loop and clear VoiceManager's playing flag.
     */
    private class PlaybackCallback implements Player.OnPlayingListener {

        @Override
        public void onPrepare() {
            // Starts the adapter's image loop for the message being prepared; the ending callbacks
            // stop it again.
            radioChatAdapter.loopImageLevel();
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete() {
            JMLog.i("complete");
            VoiceManager.getInstance().setPlaying(false);
            if (radioChatAdapter != null) {
                radioChatAdapter.stopLoopImageLevel();
            }
            // Only the first path to clear the flag, whether here, onError, onPause or a recording
            // start, resumes the radio.
            if (needResume.compareAndSet(true, false)) {
                //播放完成后恢复电台播放
                StreamerWrapper.getInstance().getStreamer().resume();
            }
        }

        @Override
        public void onError() {
            JMLog.i("error");
            if (radioChatAdapter != null) {
                radioChatAdapter.stopLoopImageLevel();
            }
            VoiceManager.getInstance().setPlaying(false);
            if (needResume.compareAndSet(true, false)) {
                //出错后恢复电台播放
                StreamerWrapper.getInstance().getStreamer().resume();
            }
        }

        /**
         * 在子线程中改为本地播放
         * @param url 播放地址
         */
        @Override
        public void onSystemError(final String url) {
            if (radioChatAdapter != null) {
                radioChatAdapter.stopLoopImageLevel();
            }
            VoiceManager.getInstance().setPlaying(false);
            // Falls back to local playback on the network pool with a new callback. needResume is
            // left set, so the radio resumes when that playback ends.
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    VoiceManager.getInstance().localPlay(url, new PlaybackCallback());
                }
            });
        }
    }

    @Override
    public void onLike(String myId, String voiceID) {
        if (radioP != null) {
            // Likes are handed to the presenter, which reports back through likeSucc or likeFail;
            // both are left empty here.
            radioP.like(myId, voiceID);
        }
    }

    @Override
    public void onShare() {

    }

    @Override
    public void onLoad(String url) {
        ImMainActivity.startToWeb(FragmentRadio.this, url);
        // Like the web_bbs button, this opens a page without restoring the old stream.
        quit(false);
        finish();
    }

    /**
     * The first tick waits INTERVAL and later ticks wait TIME_INTERVAL; both are 1000 ms.
     */
    private static final int TIME_INTERVAL = 1000;

    /**
     * Counts down once per second while a recording is shown. When it reaches zero it shows "0s",
     * removes the view and ends the recording. For example, starting at 7000 ms, ticks show 6s
     * down to 1s and the seventh tick ends it.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // For example, starting at 2500: the first tick leaves 1500 and shows "1s", the next
            // leaves 500 and shows "0s", and the third reaches -500, which is clamped to 0 before
            // the recording ends.
            remainingRecordTime -= TIME_INTERVAL;
            if (remainingRecordTime > 0) {
                if (recordView != null) {
                    recordView.setText((remainingRecordTime / 1000) + "s");
                }
                mHandler.postDelayed(this, TIME_INTERVAL);
            } else {
                mHandler.removeCallbacks(this);
                remainingRecordTime = 0;
                if (recordView != null) {
                    recordView.setText((remainingRecordTime / 1000) + "s");
                }
                dismissRecordView();
                if (radioP != null) {
                    radioP.recordOver();
                }
            }
        }
    };

}
