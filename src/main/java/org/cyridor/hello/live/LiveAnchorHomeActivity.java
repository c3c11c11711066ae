/*
 * Runs an audio-only live broadcast for the anchor. It reads a push URL, live ID and channel ID
 * from the launching intent, prepares a microphone-only MediaStreamingManager, and starts pushing
 * on a background HandlerThread once the streaming state reaches READY, retrying after I/O errors
 * and restart requests. Alongside the stream it joins the live chat channel, polls the audience
 * list and online count every five seconds, refreshes a red-bag code every ten minutes, and shows
 * incoming chat and voice messages delivered through the presenter callbacks. VIP zan events pass
 * through a queue drained by a 300 ms main-thread loop that shows at most two merged banners.
 * onDestroy closes the live on the server, cancels both scheduled tasks and releases the streaming
 * manager and both presenters.
 */
package org.cyridor.hello.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.frank.ffmpeg.util.ScreenUtil;
import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.voice.Player;
import com.cyridor.library.yun.channel.ChannelManager;
import com.cyridor.library.yun.channel.OnlineUser;
import com.cyridor.library.yun.channel.bean.ChannelMsgItem;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.cyridor.library.yun.net.socket.data.chat.LiveCheckSignModel;
import com.cyridor.library.yun.net.socket.data.chat.LiveZanModel;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.AudioSourceCallback;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;

import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cyridor.commonlibrary.aty.BaseActivity;
import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.ChatContract;
import org.cyridor.hello.chat.interfaces.NetWorkInterface;
import org.cyridor.hello.chat.map.MapExhibitionFragment;
import org.cyridor.hello.chat.model.MessageViewRunnableModel;
import org.cyridor.hello.chat.msgadapter.IRecycleContract;
import org.cyridor.hello.chat.msgadapter.RecycleP;
import org.cyridor.hello.chat.myadapter.BaseRecyclerAdapter;
import org.cyridor.hello.chat.myadapter.SmartViewHolder;
import org.cyridor.hello.chat.popupwindw.UserInfoPop;
import org.cyridor.hello.live.model.AnchorFollowStatusModel;
import org.cyridor.hello.live.model.LiveAnchorInfoModel;
import org.cyridor.hello.live.model.LiveDataModel;
import org.cyridor.hello.live.model.LiveUserModel;
import org.cyridor.hello.live.model.UserGpsInfo;
import org.cyridor.hello.util.TimeUtils;
import org.cyridor.hello.util.ToastUtils;
import org.cyridor.hello.util.Utils;
import org.cyridor.hello.util.VoiceManager;
import org.cyridor.hello.view.circleindicator.CircleIndicator2;
import org.cyridor.hello.view.customview.CircleImageView;
import org.cyridor.hello.view.dialog.LoadingDialog;
import org.cyridor.hello.view.pagerlayout.PagerGridLayoutManager;
import org.cyridor.hello.view.pagerlayout.PagerGridSnapHelper;

/**
 * 主播推流界面
 * 1.麦克风推流
 */
public class LiveAnchorHomeActivity extends BaseActivity implements
        StreamingSessionListener, StreamStatusCallback, AudioSourceCallback, StreamingStateChangedListener
        , IRecycleContract.View, ChatContract.Live {
    /**
     * Taken from the intent extras in initParam; all three must be non-empty for onCreate to
     * continue. liveID is sent with every NetWrapper call below, and liveChannelID identifies the
     * channel whose closing finishes the activity.
     */
    private String pushUrl, liveID, liveChannelID;
    /**
     * Created without a looper argument, so it is bound to the main thread that constructs the
     * activity; it drives the zan banner loop in runnable.
     */
    private final Handler mHandler = new Handler();
    private BaseRecyclerAdapter<LiveUserModel.UserList> mAdapter;

    private MediaStreamingManager mMediaStreamingManager;
    private MicrophoneStreamingSetting mMicrophoneStreamingSetting;
    private StreamingProfile mProfile;
    private String mStatusMsgContent;
    /**
     * Posts startStreaming onto the HandlerThread started in initPushSetting, so the streaming
     * call runs off the main thread; its looper is quit in onDestroy.
     */
    private Handler mSubThreadHandler;
    MapExhibitionFragment mapFragment;
    private TextView mTvOnlineUserCount;
    private ImageView mImgTriangle;
    private TextView mTvMore;
    /**
     * Extra bubble width per second of a voice clip, set in onCreate to 40 dp divided by 30, so a
     * 30-second clip reaches the full 40 dp; mMaxVoiceWidthMolecular caps longer clips at that
     * width.
     */
    private int mVoiceWidthMolecular = 0;
    private int mMaxVoiceWidthMolecular = 0;
    /**
     * Finds the first run of digits in a voice message's duration text, which is read as its
     * length in seconds when sizing the bubble.
     */
    private final Pattern p = Pattern.compile("\\d+");
    private RecyclerView mChatRecyclerView;
    private BaseRecyclerAdapter<ChannelMsgItem> mChatAdapter;
    /**
     * Backed by an IdentityHashMap, so items are matched by reference and two equal-looking
     * messages are tracked separately. Entries outlive view recycling, which keeps a played clip's
     * unread dot hidden whenever its row is bound again.
     */
    private final Set<ChannelMsgItem> mPlayedVoiceItems = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Accumulates streaming state names, one per line, starting with a newline; onStateChanged
     * shows the whole text as the toast on IOERROR.
     */
    private String mLogContent = "\n";
    /**
     * Current image level of the playing voice icon, cycled 0 → 1 → 2 → 0 by loopRunnable.
     */
    private int playingLevel = 0;
    /**
     * Advances the playing icon one level and reposts itself every 500 ms on the main thread until
     * removeCallbacks is called on stop, completion or error; it returns without reposting when no
     * icon has been recorded yet.
     */
    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            if (ivRecordShower == null) {
                return;
            }
            switch (playingLevel) {
                case 0:
                    playingLevel = 1;
                    ivRecordShower.setImageLevel(playingLevel);
                    break;
                case 1:
                    playingLevel = 2;
                    ivRecordShower.setImageLevel(playingLevel);
                    break;
                case 2:
                    playingLevel = 0;
                    ivRecordShower.setImageLevel(playingLevel);
                    break;
            }
            AppExecutors.getInstance().mainThread().postDelayed(this, 500);
        }
    };
    /**
     * Icon of the voice row last started. Its tag holds the adapter position being played, or -1
     * once playback stopped, which is how a second click on the same row is told apart from a
     * click on another row.
     */
    private ImageView ivRecordShower;
    ConstraintLayout mainLayout;
    private IRecycleContract.Presenter recyclePresenter;
    private LivePresenter mPresenter;
    private RecyclerView recyclerView;
    CircleIndicator2 indicator;
    private LinearLayout liveVipZanView;
    /**
     * Visible zan banners keyed by account ID followed by the zan text, each with its view and
     * last-update time. liveVipZan creates it lazily, sized for LIVE_ZAN_MAX_VIEW_COUNT entries.
     */
    private Map<String, MessageViewRunnableModel> views;
    /**
     * Pending zan events. The loop in runnable takes at most one event from the head per 300 ms
     * tick, so bursts are shown one step at a time.
     */
    private final Queue<LiveZanModel> queue = new ConcurrentLinkedQueue<>();
    /**
     * At most two banners are in liveVipZanView at once; further events for other users wait at
     * the head of the queue until one banner expires.
     */
    private final int LIVE_ZAN_MAX_VIEW_COUNT = 2;
    private MessageViewRunnableModel messageViewRunnableModel;

    /**
     * Returns true when the input is unusable, that is when any of the three extras is missing or
     * empty. For example, an intent without "channelID" gives null, isEmpty(null) is true, and
     * onCreate then finishes.
     */
    private boolean initParam() {
        pushUrl = getIntent().getStringExtra("pushStreamUrl");
        liveID = getIntent().getStringExtra("liveID");
        liveChannelID = getIntent().getStringExtra("channelID");
        return TextUtils.isEmpty(pushUrl) || TextUtils.isEmpty(liveID) || TextUtils.isEmpty(liveChannelID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On invalid extras the activity finishes. None of the views,
        // presenters, polling or streaming are set up.
        if (initParam()) {
            ToastUtils.showShortToast(this, "pushStreamUrl error.");
            finish();
            return;
        }
        setContentView(R.layout.activity_live_anchor_home);
        // Integer division truncates: if 40 dp is 120 px the step is 4 px per second and the cap
        // is 120 px; if it is 100 px the step is 3 px, so 30 seconds gives 90 px.
        this.mVoiceWidthMolecular = ScreenUtil.dp2px(this, 40) / 30;
        this.mMaxVoiceWidthMolecular = ScreenUtil.dp2px(this, 40);
        // Keeps the screen on for the whole broadcast so the device does not sleep while pushing
        // audio.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The map fragment is created once and added only when not already attached;
        // commitAllowingStateLoss lets the add go through even if the activity state was already
        // saved.
        if (mapFragment == null) {
            mapFragment = MapExhibitionFragment.newInstance();
        }
        if (!mapFragment.isAdded()) {
            getFragmentManager().beginTransaction().add(R.id.activity_chat_map_layout, mapFragment).commitAllowingStateLoss();
        }
        // These views are found before initUserListView, because its initData starts the network
        // calls whose main-thread results write into mTvOnlineUserCount and the online and boss
        // avatars.
        mainLayout = (ConstraintLayout) findViewById(R.id.main_view);
        mTvOnlineUserCount = findViewById(R.id.tv_online_count);
        mImgTriangle = findViewById(R.id.iv_triangle);
        mTvMore = findViewById(R.id.tv_more);
        // initUserListView also creates both presenters and starts joining the room and the
        // five-second polling; initChatList then builds mChatAdapter, which add appends chat
        // messages to.
        initUserListView();
        initChatList();
        // Prepares and resumes the streaming manager; actual pushing begins only when
        // onStateChanged receives READY.
        initPushSetting();
        // The red-bag code task first runs ten minutes after start, then every ten minutes.
        updateRedbagCode();
        // Fetches this anchor's own info, which stores the fans group name used elsewhere in the
        // app.
        getAnchorInfo(new String[]{MtNetUtil.getInstance().getAccountID()});
    }

    private void initChatList() {
        mChatRecyclerView = (RecyclerView) findViewById(R.id.chat_recyclerview);
        mChatRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mChatAdapter = new BaseRecyclerAdapter<ChannelMsgItem>(R.layout.item_live_chat_text) {
            @Override
            public int getItemViewType(int position) {
                // Rows with a non-empty voiceUrl use view type 1, the voice layout; all others use
                // type 0, the text layout.
                return !TextUtils.isEmpty(mChatAdapter.get(position).voiceUrl) ? 1 : 0;
            }

            @Override
            public SmartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == 0) {
                    return new SmartViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_chat_text, parent, false), mListener);
                } else if (viewType == 1) {
                    return new SmartViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_chat_voice, parent, false), mListener);
                }
                // Any other view type falls back to the text layout so a holder is always
                // returned.
                return new SmartViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_chat_text, parent, false), mListener);
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, ChannelMsgItem model, int position) {
                if (holder.getItemViewType() == 1) {
                    holder.text(R.id.tv_name, model.msg);
                    holder.text(R.id.tv_video_duration, String.format("%s", model.duration));
                    ImageView ivVoice = (ImageView) holder.findViewById(R.id.iv_voice_tip);
                    // Level 2 is the resting icon, the same level set when playback stops,
                    // completes or fails.
                    ivVoice.setImageLevel(2);
                    CircleImageView ivReadMark = (CircleImageView) holder.findViewById(R.id.iv_read_mark);
                    // A voice message already played keeps its unread dot hidden.
                    if (mPlayedVoiceItems.contains(model)) {
                        ivReadMark.setVisibility(View.GONE);
                    } else {
                        ivReadMark.setVisibility(View.VISIBLE);
                    }
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.findViewById(R.id.rl_voice_view).getLayoutParams();
                    // Worked example with a 4 px step: duration "12\"" gives n = 12, width =
                    // min(48, 120) = 48 px, so the bubble is 35 dp plus 48 px. Text without digits
                    // gives n = 0 and the base 35 dp width.
                    Matcher m = p.matcher(model.duration);
                    int n = m.find() ? StringUtils.strToInt(m.group(0), 0) : 0;
                    int width = Math.min(n * mVoiceWidthMolecular, mMaxVoiceWidthMolecular);
                    params.width = ScreenUtil.dp2px(LiveAnchorHomeActivity.this, 35) + width;
                    // A click first stops whatever clip is playing and its animation. If the
                    // clicked row is the one playing, the tag is reset and nothing new starts, so
                    // the click acts as a stop toggle; otherwise the clicked clip starts.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ivRecordShower != null) {
                                ivRecordShower.setImageLevel(2);
                                VoiceManager.getInstance().stopPlay();
                                AppExecutors.getInstance().mainThread().removeCallbacks(loopRunnable);
                                if ((int) ivRecordShower.getTag() == position) {
                                    ivRecordShower.setTag(-1);
                                    return;
                                }
                            }
                            VoiceManager.getInstance().playVoice(model.voiceUrl, new Player.OnPlayingListener() {
                                @Override
                                public void onStart() {
                                    // Only once playback really starts is the item marked played
                                    // and its dot hidden, and this row's icon becomes the one
                                    // loopRunnable animates, tagged with its position.
                                    mPlayedVoiceItems.add(model);
                                    ivReadMark.setVisibility(View.GONE);
                                    ivRecordShower = ivVoice;
                                    ivRecordShower.setTag(position);
                                    AppExecutors.getInstance().mainThread().postDelayed(loopRunnable, 500);
                                }

                                @Override
                                public void onComplete() {
                                    // On completion or error the icon returns to rest, the tag is
                                    // cleared so the next click plays again, and the manager's
                                    // playing flag is reset.
                                    ivVoice.setImageLevel(2);
                                    ivVoice.setTag(-1);
                                    AppExecutors.getInstance().mainThread().removeCallbacks(loopRunnable);
                                    VoiceManager.getInstance().setPlaying(false);
                                }

                                @Override
                                public void onError() {
                                    ivVoice.setImageLevel(2);
                                    ivVoice.setTag(-1);
                                    AppExecutors.getInstance().mainThread().removeCallbacks(loopRunnable);
                                    VoiceManager.getInstance().setPlaying(false);
                                }

                                @Override
                                public void onSystemError(final String errCode) {
                                    // Falls back to local playback of the same URL on the network
                                    // IO thread, passing this same listener so start, completion
                                    // and error behave as for normal playback.
                                    VoiceManager.getInstance().setPlaying(false);
                                    final Player.OnPlayingListener self = this;
                                    AppExecutors.getInstance().networkIO().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            VoiceManager.getInstance().localPlay(model.voiceUrl, self);
                                        }
                                    });
                                }

                                @Override
                                public void onPrepare() {
                                }
                            });
                        }
                    });
                } else {
                    holder.text(R.id.tv_msg, model.msg);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(LiveAnchorHomeActivity.this, "model", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                RoundLinerLayout rlMainLayout = (RoundLinerLayout) holder.findViewById(R.id.rl_main);
                // Both bounds are exclusive: a fans level of 350 gets the fans group stroke, while
                // 300 or 400 get the default stroke.
                if (model.fansLv > 300 && model.fansLv < 400) {
                    rlMainLayout.setStrokeColor(getResources().getColor(R.color.msg_bac_live_fans_group));
                } else {
                    rlMainLayout.setStrokeColor(getResources().getColor(R.color.msg_bac_live_default));
                }
            }
        };
        mChatRecyclerView.setItemAnimator(null);
        mChatAdapter.setOpenAnimationEnable(false);
        mChatRecyclerView.setAdapter(mChatAdapter);
    }

    private void initUserListView() {
        recyclerView = findViewById(R.id.recycler_fans);
        indicator = findViewById(R.id.indicator);
        // Fans are shown in a paged grid; page count and page changes reach the CircleIndicator2
        // dots through the page listener set below.
        PagerGridLayoutManager layoutManager = new PagerGridLayoutManager(4, 3, PagerGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        PagerGridSnapHelper pageSnapHelper = new PagerGridSnapHelper();
        pageSnapHelper.attachToRecyclerView(recyclerView);
        mAdapter = new BaseRecyclerAdapter<LiveUserModel.UserList>(R.layout.item_user_head_and_name) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, LiveUserModel.UserList model, int position) {
                holder.text(R.id.tv_text, model.getNickName());
                ImageView ivHead = (ImageView) holder.findViewById(R.id.img_user_head);
                ImageLoaderUtils.loadWithError(LiveAnchorHomeActivity.this, model.getHeadUrl(), ivHead);
                // A tap opens the user's info popup; asking for that user's position fetches their
                // GPS data and puts them on the map fragment.
                holder.itemView.setOnClickListener(view -> {
                    UserInfoPop pop = new UserInfoPop() {
                        @Override
                        protected void popDismiss() {
                        }

                        @Override
                        protected void onUserGps(String accountId) {
                            // getUserGpsInfo calls back only when the code is "0", so this lambda
                            // sees successful results only, on the main thread.
                            LiveAnchorHomeActivity.this.getUserGpsInfo(accountId, result -> {
                                UserGpsInfo userGpsInfo = GsonUtils.gsonToBean(result.msg, UserGpsInfo.class);
                                OnlineUser onlineUser = new OnlineUser();
                                onlineUser.headPic = model.getHeadUrl();
                                onlineUser.nickName = model.getNickName();
                                onlineUser.accountID = accountId;
                                // Nothing is shown when a coordinate is missing. The
                                // update time is in seconds and is multiplied by 1000 to give
                                // milliseconds for formatting.
                                if (userGpsInfo == null || TextUtils.isEmpty(userGpsInfo.getLng()) || TextUtils.isEmpty(userGpsInfo.getLat())) {
                                    return;
                                }
                                onlineUser.lon = Double.parseDouble(userGpsInfo.getLng());
                                onlineUser.lat = Double.parseDouble(userGpsInfo.getLat());
                                mapFragment.add(onlineUser, false, true);
                                if (TextUtils.isEmpty(userGpsInfo.getUpdateTime())) {
                                    return;
                                }
                                ToastUtils.showShortToast(LiveAnchorHomeActivity.this,
                                        String.format("位置最后更新时间:%s", TimeUtils.timeToDate(Long.parseLong(userGpsInfo.getUpdateTime()) * 1000, "yyyy-MM-dd HH:mm:ss")));
                            });
                        }
                    };
                    pop.showPopupWindow(LiveAnchorHomeActivity.this, mainLayout, model.getAccountID());
                });
            }
        };
        mAdapter.setOpenAnimationEnable(false);
        recyclerView.setAdapter(mAdapter);
        layoutManager.setPageListener(new PagerGridLayoutManager.PageListener() {
            @Override
            public void onPageSizeChanged(final int pageSize) {
                //延时100ms初始化indicator
                indicator.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        indicator.createIndicators(pageSize, 0);
                    }
                }, 100);
            }

            @Override
            public void onPageSelect(int pageIndex) {
                //当切换到新的一页时，切换indicator的状态
                indicator.animatePageSelected(pageIndex);
            }
        });
        // Each presenter is created only once and registered before initData starts joining the
        // room and polling.
        initRecycleP();
        if (mPresenter == null) {
            mPresenter = new LivePresenter(this);
        }
        initBasePresenter(mPresenter);
        initData();

    }

    private void initData() {
        // On a failure code the error message is shown and the join is sent again with this same
        // callback and a 5000 ms delay. That delay is applied to delivering the result, not to the
        // request, so retries happen about every five seconds plus request time, and stop once the
        // activity is destroyed. On success the "welcome" text from the reply is used to refresh
        // the live channel before switching to it.
        liveJoinRoom(liveID, liveChannelID, new NetWorkInterface() {
            @Override
            public void onResult(JsonUtils.Result result) {
                if (!"0".equals(result.code)) {
                    ToastUtils.showShortToast(LiveAnchorHomeActivity.this, result.msg);
                    liveJoinRoom(liveID, liveChannelID, this, 5 * 1000);
                } else {
                    Map<String, String> maps = GsonUtils.gsonToMaps(result.msg, String.class);
                    ChannelManager.getInstance().refreshChannel(liveChannelID, "rt", "直播", "直播", maps.get("welcome"), "");
                    ChannelManager.getInstance().positiveSwitchChannel("rt", ChannelManager.getInstance().getCurrGt());
                }
            }
        }, 0);
        // Polling begins immediately, and getLiveData fetches the first online count at once
        // instead of waiting for the first poll.
        initUserList();
        getLiveData(liveID, liveChannelID, -1);
    }

    /**
     * Both scheduled tasks are kept so onDestroy can cancel them.
     */
    Future<?> getUsersFuture, updateRedBagCodeFuture;

    /**
     * Each poll result arrives on the scheduler thread; parsing and UI updates are posted to the
     * main thread and skipped once the activity is destroyed.
     */
    private void initUserList() {
        networkGetUserList(2, 100, new NetWorkInterface() {
            @Override
            public void onResult(final JsonUtils.Result result) {
                if ("0".equals(result.code)) {
                    AppExecutors.getInstance().mainThread().post(new Runnable() {
                        @Override
                        public void run() {
                            if (Utils.isDestroy(LiveAnchorHomeActivity.this)) {
                                return;
                            }
                            LiveUserModel model = GsonUtils.gsonToBean(result.msg, LiveUserModel.class);
                            List<LiveUserModel.UserList> fansList = new ArrayList<>();
                            List<LiveUserModel.UserList> bossList = new ArrayList<>();
                            List<LiveUserModel.UserList> onlineList = new ArrayList<>();
                            List<LiveUserModel.UserList> managerGroupList = new ArrayList<>();
                            for (LiveUserModel.UserList user : model.getList()) {
                                // Users are sorted by their formatted fans status: type 1 is
                                // online, 2 and 3 are fans, 4 is boss, and any other type is
                                // dropped from every list.
                                AnchorFollowStatusModel.FansModel statusModel = AnchorFollowStatusModel.formatFansStatus(user.getUserType());
                                switch (statusModel.getType()) {
                                    case 1:
                                        onlineList.add(user);
                                        break;
                                    case 2:
                                    case 3:
                                        fansList.add(user);
                                        break;
                                    case 4:
                                        bossList.add(user);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // The fans grid is replaced with the full list on every poll.
                            mAdapter.refresh(fansList);
                            for (int i = 0; i < bossList.size(); i++) {
                                // Boss avatars fill views named img_boss_user1, img_boss_user2 and
                                // so on, looked up by resource name, so the layout must provide a
                                // view for each boss in the list.
                                CircleImageView imgBossUser = (CircleImageView) findViewById(Utils.getResId("img_boss_user" + (i + 1), R.id.class));
                                ImageLoaderUtils.loadWithError(LiveAnchorHomeActivity.this, bossList.get(i).getHeadUrl(), imgBossUser);
                                imgBossUser.setVisibility(View.VISIBLE);
                            }
                            // Exactly three online slots are updated each poll. With two online
                            // users slots 1 and 2 show avatars and slot 3 is set invisible; with
                            // none, all three are invisible.
                            for (int i = 0; i < 3; i++) {
                                CircleImageView imgOnlineUser = (CircleImageView) findViewById(Utils.getResId("img_online_user" + (i + 1), R.id.class));
                                if (onlineList.size() != 0 && (i + 1) <= onlineList.size()) {
                                    ImageLoaderUtils.loadWithError(LiveAnchorHomeActivity.this, onlineList.get(i).getHeadUrl(), imgOnlineUser);
                                    imgOnlineUser.setVisibility(View.VISIBLE);
                                    continue;
                                }
                                imgOnlineUser.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        });
    }

    private void initRecycleP() {
        if (recyclePresenter == null) {
            recyclePresenter = new RecycleP(this);
        }
        initBasePresenter(recyclePresenter);
    }

    /**
     * Highlights the More button and shows its triangle while the menu is open; the menu's
     * onDismiss restores both.
     */
    public void showMore(View view) {
        mTvMore.setBackgroundResource(R.drawable.shape_blue_more);
        mImgTriangle.setVisibility(View.VISIBLE);
        new MoreMenuView() {
            @Override
            protected void onDismiss() {
                super.onDismiss();
                mTvMore.setBackgroundResource(0);
                mImgTriangle.setVisibility(View.INVISIBLE);
            }

            @Override
            protected void onClickMenu(String type) {
                // Each menu choice dismisses the menu before opening its panel; an unknown type
                // only dismisses.
                dismiss();
                switch (type) {
                    case "COIN_LOTTERY"://抽奖
                        new LiveOpenCoinLotteryView().show(LiveAnchorHomeActivity.this,liveID,MtNetUtil.getInstance().getAccountID());
                        break;
                    case "CONNECT_MIC"://连麦设置
                        new ConnectMicSettingView().show(LiveAnchorHomeActivity.this);
                        break;
                    case "ENVELOPE"://开启红包
                        new LuckEnvelopeView().show(LiveAnchorHomeActivity.this);
                        break;
                    case "SAFETY_ROLL_CALL"://安全点名
                        new SafeCheckView().show(liveID, LiveAnchorHomeActivity.this,mainLayout);
                        break;
                    case "AUDIO_COMMENT"://语音评论
                        new AudioCommentSettingView().show(LiveAnchorHomeActivity.this);
                        break;
                    case "VOTE"://投票
                        new GiftView().show(LiveAnchorHomeActivity.this, mainLayout);
                        break;
                    case "FANS_GROUP_SETTING"://粉丝群设置
                        new LiveFansGroupSettingView() {
                            @Override
                            protected void onDismiss() {
                                super.onDismiss();
                                // After the fans group settings close, anchor info is fetched
                                // again so the stored fans group name reflects any change.
                                getAnchorInfo(new String[]{MtNetUtil.getInstance().getAccountID()});
                            }
                        }.show(LiveAnchorHomeActivity.this,liveID,MtNetUtil.getInstance().getAccountID());
                        break;
                    case "CLOSE_LIVE"://退出直播
                        // Finishing leads to onDestroy, which closes the live on the server and
                        // releases the streaming manager.
                        finish();
                        break;
                }
            }
        }.show(this);
    }

    private void initPushSetting() {
        // The thread must be started before getLooper is called. The microphone setting and
        // profile are built before initStreamingManager hands them to prepare, and resume comes
        // last, after prepare.
        HandlerThread handlerThread = new HandlerThread(QnLiveActivity.class.getSimpleName());
        handlerThread.start();
        mSubThreadHandler = new Handler(handlerThread.getLooper());
        initMicrophoneSetting();
        initEncodingProfile();
        initStreamingManager();
        mMediaStreamingManager.resume();
    }

    private void initStreamingManager() {
        // The hardware audio codec is used and prepare receives null for the camera and video
        // arguments, so only the microphone is streamed.
        mMediaStreamingManager = new MediaStreamingManager(this, AVCodecType.HW_AUDIO_CODEC);// hw audio codec
        mMediaStreamingManager.prepare(null, mMicrophoneStreamingSetting, null, mProfile);
        mMediaStreamingManager.setStreamingSessionListener(this);
        mMediaStreamingManager.setStreamStatusCallback(this);
        mMediaStreamingManager.setAudioSourceCallback(this);
        mMediaStreamingManager.setStreamingStateListener(this);
    }

    private void initMicrophoneSetting() {
        mMicrophoneStreamingSetting = new MicrophoneStreamingSetting();
        // Captures a single mono microphone channel.
        mMicrophoneStreamingSetting.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);
    }

    private void initEncodingProfile() {
        mProfile = new StreamingProfile();
        // A malformed push URL is only printed here; the profile is still used without a valid
        // publish URL.
        try {
            mProfile.setPublishUrl(pushUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        mProfile.setQuicEnable(false);
        mProfile.setAudioQuality(20);
    }

    private void startStreamingInternal() {
        startStreamingInternal(0);
    }

    /**
     * Posts startStreaming to the background handler after delayTime ms, so retries from state
     * callbacks never block the caller. Nothing happens if the manager or the handler has not been
     * created.
     */
    private void startStreamingInternal(long delayTime) {
        if (mMediaStreamingManager == null) {
            return;
        }

        if (mSubThreadHandler != null) {
            mSubThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMediaStreamingManager.startStreaming();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }, delayTime);
        }
    }

    @Override
    public void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus) {
    }

    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
        return null;
    }

    @Override
    public int onPreviewFpsSelected(List<int[]> l) {
        return 0;
    }

    @Override
    public boolean onRestartStreamingHandled(int i) {
        // Schedules a new start two seconds later and returns false to the SDK.
        startStreamingInternal(2000);
        return false;
    }

    @Override
    public void onAudioSourceAvailable(ByteBuffer byteBuffer, int i, long l, boolean b) {
    }

    @Override
    public void onStateChanged(StreamingState streamingState, Object extra) {
        Log.i(QnLiveActivity.class.getSimpleName(), "StreamingState streamingState:" + streamingState + ",extra:" + extra);
        switch (streamingState) {
            case PREPARING:
                mStatusMsgContent = getString(R.string.string_state_preparing);
                break;
            case READY:
                mLogContent += "READY\n";
                mStatusMsgContent = getString(R.string.string_state_ready);

                // start streaming when READY
                startStreamingInternal(1000);
                break;
            case CONNECTING:
                mLogContent += "CONNECTING\n";
                mStatusMsgContent = getString(R.string.string_state_connecting);
                break;
            case STREAMING:
                mLogContent += "STREAMING\n";
                mStatusMsgContent = getString(R.string.string_state_streaming);
                break;
            case SHUTDOWN:
                mLogContent += "SHUTDOWN\n";
                mStatusMsgContent = getString(R.string.string_state_shutdown);
                break;
            case IOERROR:
                mLogContent += "IOERROR\n";
                mStatusMsgContent = mLogContent;
                startStreamingInternal(2000);
                break;
            case DISCONNECTED:
                mLogContent += "DISCONNECTED\n";
                break;
            case UNKNOWN:
                mLogContent += "UNKNOWN\n";
                mStatusMsgContent = getString(R.string.string_state_ready);
                break;
            case INVALID_STREAMING_URL:
                Log.e(getClass().getSimpleName(), "Invalid streaming url:" + extra);
                break;
            case UNAUTHORIZED_STREAMING_URL:
                Log.e(getClass().getSimpleName(), "Unauthorized streaming url:" + extra);
                mLogContent += "Unauthorized Url\n";
                break;
            case UNAUTHORIZED_PACKAGE:
                mLogContent += "Unauthorized package\n";
                break;
            default:
                break;
        }
        // A toast is posted to the main thread for every state, because this callback is not
        // assumed to run on the UI thread.
        AppExecutors.getInstance().mainThread().post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(LiveAnchorHomeActivity.this, mStatusMsgContent);
            }
        });
    }

    @Override
    public boolean onRecordAudioFailedHandled(int i) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a toast is shown; streaming is not paused here, so audio keeps being pushed while
        // the activity is in the background.
        ToastUtils.showShortToast(this, "后台推流中...");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The server is told the live is closed on the IO thread, using liveID.
        networkCloseLive();
        if (mSubThreadHandler != null) {
            // Quitting the looper drops any pending delayed startStreaming posts so no retry runs
            // after teardown.
            mSubThreadHandler.getLooper().quit();
        }
        if (getUsersFuture != null) {
            // cancel(true) ends the periodic user-list polling and may interrupt a poll in
            // progress.
            getUsersFuture.cancel(true);
            getUsersFuture = null;
        }
        if (updateRedBagCodeFuture != null) {
            updateRedBagCodeFuture.cancel(true);
            updateRedBagCodeFuture = null;
        }
        if (mMediaStreamingManager != null) {
            // The manager is paused before it is destroyed.
            mMediaStreamingManager.pause();
            mMediaStreamingManager.destroy();
        }
        releaseBasePresenter(mPresenter);
        releaseBasePresenter(recyclePresenter);
        Log.d(getClass().getSimpleName(), "onDestroy");
    }

    public void networkCloseLive() {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                NetWrapper.closeLive(liveID);
            }
        });
    }

    private void networkGetUserList(final int userType, final int count, final NetWorkInterface netWorkInterface) {
        // Starts at once and runs every five seconds. Each tick fetches the user list from offset
        // 0 with the given count, passes the raw result to the callback on the scheduler thread,
        // and also refreshes the online count.
        getUsersFuture = AppExecutors.getInstance().scheduler().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                netWorkInterface.onResult(NetWrapper.getLiveUserList(liveID, userType, 0, count));
                getLiveData(liveID, liveChannelID, -1);
            }
        }, 0, 5 * 1000, TimeUnit.MILLISECONDS);
    }

    public void getLiveData(final String liveID, final String channelCode, final int count) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // The request runs on the IO thread; only a "0" code updates the online count, on
                // the main thread.
                final JsonUtils.Result result = NetWrapper.getLiveData(liveID, channelCode, count);
                AppExecutors.getInstance().mainThread().post(new Runnable() {
                    @Override
                    public void run() {
                        if ("0".equals(result.code)) {
                            LiveDataModel liveDataModel = GsonUtils.gsonToBean(result.msg, LiveDataModel.class);
                            mTvOnlineUserCount.setText(String.format("%s", liveDataModel.getOnlineUser()));
                        }
                    }
                });
            }
        });
    }

    public void liveJoinRoom(final String liveID, final String channelCode, final NetWorkInterface networkCallBack, final int delayMillis) {
        // Does nothing once the activity is destroyed, which also ends the retry loop in initData.
        if (Utils.isDestroy(this)) {
            return;
        }
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                final JsonUtils.Result result = NetWrapper.liveJoinRoom(liveID, channelCode);
                // The result is handed to the callback on the main thread delayMillis after the
                // request returns: 0 for the first join, 5000 for retries.
                AppExecutors.getInstance().mainThread().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        networkCallBack.onResult(result);
                    }
                }, delayMillis);
            }
        });
    }

    @Override
    public void replace(String channelCode, List<ChannelMsgItem> data) {

    }

    @Override
    public void add(String channelCode, ChannelMsgItem data) {
        // Each new message is appended and the list scrolls to the last position, getItemCount() -
        // 1, so the newest message stays in view.
        mChatAdapter.loadMore(data);
        mChatRecyclerView.scrollToPosition(mChatAdapter.getItemCount() - 1);
    }

    @Override
    public void onCloseChannel(String channelCode, String reason) {
        // A reason toast is shown for any channel closing; only the live channel, matched by
        // liveChannelID, also finishes the activity.
        ToastUtils.showShortToast(this, reason);
        if (channelCode.equals(liveChannelID)) {
            ToastUtils.showShortToast(this, reason);
            finish();
        }
    }

    public void getUserGpsInfo(String accountId, NetWorkInterface callback) {
        // The loading dialog is shown on the calling thread and closed on the main thread whatever
        // the result; the callback runs only when the code is "0".
        LoadingDialog.getInstance().initLoadingDialogAndShow(this, "定位中...");
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.getUserGPSInfo(accountId);
            AppExecutors.getInstance().mainThread().post(() -> {
                LoadingDialog.getInstance().close();
                if ("0".equals(result.code)) {
                    callback.onResult(result);
                }
            });
        });
    }

    private void updateRedbagCode() {
        // 600000 ms is ten minutes, used for both the first delay and the period.
        updateRedBagCodeFuture = AppExecutors.getInstance().scheduler().scheduleAtFixedRate(() -> {
            NetWrapper.updateRedBagCode(liveID);
        }, 600000L, 600000L, TimeUnit.MILLISECONDS);
    }

    public void getAnchorInfo(String[] accountIds) {
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.getAnchorInfo(accountIds);
            // Parsing happens on the IO thread; the main-thread step reports a failure when the
            // code is not "0" or the list is null or empty.
            LiveAnchorInfoModel infoModel = GsonUtils.gsonToBean(result.msg, LiveAnchorInfoModel.class);
            AppExecutors.getInstance().mainThread().post(() -> {
                if (!"0".equals(result.code) || infoModel == null || infoModel.getList() == null || infoModel.getList().size() <= 0) {
                    ToastUtils.showShortToast(this, "获取主播信息失败");
                    return;
                }
                LiveAnchorInfoModel.AnchorInfoListModel anchorInfoListModel = infoModel.getList().get(0);
                // Stores the first entry's fans title under "fans_group_name", or, when the title
                // is empty, a part of the nickname cut by subStringEndOrSmaller.
                MtApplication.set("fans_group_name", StringUtils.isEmpty(anchorInfoListModel.getFansTitle()) ? StringUtils.subStringEndOrSmaller(4, 3, anchorInfoListModel.getNickName()) : anchorInfoListModel.getFansTitle());
            });
        });
    }

    @Override
    public void showSafeCheck(String liveId, LiveCheckSignModel model) {

    }

    @Override
    public void liveVipZan(String channelCode, LiveZanModel model) {
        // The container and the banner map are set up lazily on the first event, before
        // addVipZanQ, which reads views.
        if (liveVipZanView == null) {
            liveVipZanView = findViewById(R.id.ll_vip_zan_view);
        }
        if (views == null) {
            views = new HashMap<>(LIVE_ZAN_MAX_VIEW_COUNT);
        }
        addVipZanQ(model);
    }

    /**
     * Time taken at the start of each loop tick, compared with each banner's last update.
     */
    private long curTimeMillis;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            curTimeMillis = System.currentTimeMillis();
            synchronized (this) {
                // 使用iterator以便在遍历时移除元素
                Iterator<Map.Entry<String, MessageViewRunnableModel>> iterator = views.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, MessageViewRunnableModel> next = iterator.next();
                    // 判断当前用户的view是不是存在两秒钟了
                    if (curTimeMillis - next.getValue().getOldTimeMillis() >= 2000L) {
                        // 移除延时的view
                        JMLog.i("cccccccccc remove");
                        // Removal goes through the iterator so the map can change while it is
                        // being traversed; the view is then taken out of the container, starting
                        // its fade-out transition.
                        if (views.containsKey(next.getKey())) {
                            View removeView = views.get(next.getKey()).getView();
                            iterator.remove();
                            liveVipZanView.removeView(removeView);
                        }
                    }
                }
                // The loop stops itself once the queue and the map are both empty; addVipZanQ
                // restarts it on the next event.
                if (queue.size() == 0 && views.size() == 0) {
                    JMLog.i("cccccccccc stop");
                    mHandler.removeCallbacks(this);
                } else {
                    refreshZanView();
                    mHandler.postDelayed(this, 300L);
                }
            }
        }
    };

    public void addVipZanQ(LiveZanModel model) {
        // Events are dropped while the activity is not in the foreground. The loop is posted only
        // when it is idle, that is when the queue and banners are both empty; otherwise it is
        // already running and will pick up the event.
        if (!Utils.isForeground(this)) {
            return;
        }
        if (queue.size() == 0 && views.size() == 0) {
            JMLog.i("ccc  8888");
            mHandler.post(runnable);
        }
        queue.add(model);
    }

    /**
     * Handles only the head of the queue. A matching banner gets its count raised, its time
     * renewed for another two seconds and a pulse; otherwise a new banner is made if fewer than
     * two exist. If both slots are taken by other keys, the event stays at the head. For example,
     * with events A, B, C queued, ticks create banners A and B, and C waits until one of them
     * expires.
     */
    public void refreshZanView() {
        JMLog.i("cccccccccc in");
        if (queue.size() == 0) {
            return;
        }
        LiveZanModel model = queue.peek();
        // The key is built the same way as in the put below, account ID followed by zan text, so
        // repeated zans from one user with the same text merge into one banner.
        messageViewRunnableModel = views.get(String.format("%s%s", model.getAccountID(), model.getZanText()));
        if (messageViewRunnableModel != null) {
            queue.poll();
            messageViewRunnableModel.setZanCount(messageViewRunnableModel.getZanCount() + 1);
            messageViewRunnableModel.setOldTimeMillis(System.currentTimeMillis());
            TextView tvCount = messageViewRunnableModel.getView().findViewById(R.id.tv_count);
            tvCount.setText(String.format("x %s", messageViewRunnableModel.getZanCount()));
            playCountPulseAnimation(tvCount);
        } else if (views.size() < LIVE_ZAN_MAX_VIEW_COUNT) {
            JMLog.i("cccccccccc 1");
            model = queue.poll();
            View itemView = LayoutInflater.from(this).inflate(R.layout.view_vip_zan, liveVipZanView, false);
            ((TextView) itemView.findViewById(R.id.tv_name)).setText(model.getSn());
            ((TextView) itemView.findViewById(R.id.tv_emoji)).setText(StringUtils.uniCodeToEmoji(model.getZanText()));
            ImageView ivHead = itemView.findViewById(R.id.iv_head);
            ImageLoaderUtils.loadWithError(this, model.getSh(), ivHead);
            // Measuring with unspecified specs gives the view's natural width, which the appearing
            // animation needs for its slide-in distance.
            itemView.measure(0, 0);
            // A fresh transition is set before each add: new banners slide in over 200 ms with no
            // start delay, and removed ones fade out over 200 ms.
            LayoutTransition transition = new LayoutTransition();
            transition.setStartDelay(LayoutTransition.APPEARING, 0);
            transition.setAnimator(LayoutTransition.APPEARING, getAppearingAnimation(itemView));
            transition.setDuration(LayoutTransition.APPEARING, 200);
            transition.setAnimator(LayoutTransition.DISAPPEARING, getDisappearingAnimation());
            transition.setDuration(LayoutTransition.DISAPPEARING, 200);
            liveVipZanView.setLayoutTransition(transition);
            liveVipZanView.addView(itemView);
            views.put(model.getAccountID() + model.getZanText(), new MessageViewRunnableModel(itemView, System.currentTimeMillis()));
            JMLog.i("cccccccccc 2");
        }
    }

    /**
     * The animator has no target of its own; LayoutTransition applies it to the appearing view,
     * sliding it from one full width to the left to its place with deceleration.
     */
    private Animator getAppearingAnimation(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(null, "translationX", -view.getMeasuredWidth(), 0)
        );
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        return set;
    }

    /**
     * Fades the removed banner from full opacity to transparent; the target is supplied by
     * LayoutTransition.
     */
    private Animator getDisappearingAnimation() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(null, "Alpha", 1, 0)
        );
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        return set;
    }

    /**
     * Scales the count text on both axes from 1.3 to 0.6 and back to 1 over 300 ms, with the
     * target set on the whole set.
     */
    private void playCountPulseAnimation(View view) {
        AnimatorSet zoomAnim = new AnimatorSet();
        zoomAnim.playTogether(
                ObjectAnimator.ofFloat(null, "scaleX", 1.3f, 0.6f, 1f),
                ObjectAnimator.ofFloat(null, "scaleY", 1.3f, 0.6f, 1f)
        );
        zoomAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        zoomAnim.setTarget(view);
        zoomAnim.setDuration(300);
        zoomAnim.start();
    }
}
