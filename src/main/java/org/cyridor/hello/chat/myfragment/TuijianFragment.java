/*
 * Shows a vertical, swipeable feed of videos with scrolling bullet comments drawn over the current
 * one. It uses a single player, progress bar and bullet view, which are moved into whichever page
 * is selected. Pages are fetched on the network pool; checkMediaResult then fills the shared video
 * list on the main thread and starts page 0 when needed. startPlay moves the player, starts the
 * video and fetches that video's comments into a map keyed by second. As playback enters each
 * second, that second's comments go into a queue, and a task draws one of them every 100 ms.
 */
package org.cyridor.hello.chat.myfragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.dueeeke.videocontroller.TikTokController;
import com.dueeeke.videocontroller.component.CompleteView;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.GestureView;
import com.dueeeke.videocontroller.component.MainTipVodControlView;
import com.dueeeke.videoplayer.player.VideoView;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.net.http.request.NetWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.cyridor.commonlibrary.aty.BaseSupportFragment;
import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.adapter.Tiktok3Adapter;
import org.cyridor.hello.chat.adapter.Utils;
import org.cyridor.hello.chat.cache.PreloadManager;
import org.cyridor.hello.chat.cache.ProxyVideoCacheManager;
import org.cyridor.hello.chat.dialog.CommentBottomDialog;
import org.cyridor.hello.chat.interfaces.SendCommentInterface;
import org.cyridor.hello.chat.model.CommentInfo;
import org.cyridor.hello.chat.model.MainVideoInfo;
import org.cyridor.hello.imchat.ImContract;
import org.cyridor.hello.util.ToastUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the pull-to-refresh listener, the chat view callbacks are implemented empty.
 */
public class TuijianFragment extends BaseSupportFragment implements ImContract.View,
        SwipeRefreshLayout.OnRefreshListener {


    /**
     * Supplied by the host through setVisibleState; while it is unset or answers false, every
     * play-state change pauses the player.
     */
    public interface VisibleState {
        boolean isVisible();
    }

    private ViewPager2 viewpager2;
    private Tiktok3Adapter mTiktok3Adapter;

    //推荐视频数据
    private final List<MainVideoInfo.MainVideoDetail> mVideoList = new ArrayList<>();


    /**
     * Index of the page whose holder hosts the player. Only startPlay advances it, and only after
     * it finds that page's holder; both adapter setups reset it to 0.
     */
    private int mCurPos;


    /**
     * The one progress control, moved into the selected page's fl_seekbar by startPlay.
     */
    MainTipVodControlView vodControlView;

    private VideoView mVideoView;//单例播放器

    private RecyclerView mViewPagerImpl;//用于获取RecyclerView相应的Item布局

    //记录视频滑动方向，true -> 滑回上一个视频，false -> 滑向下一个视频
    private boolean mIsReverseScroll;
    private VisibleState visibleState;
    /**
     * Cursor sent with each page request: the current epoch seconds on a refresh, otherwise the
     * mtime of the video most recently started.
     */
    private long startId;

    private SwipeRefreshLayout swipeRefreshLayout;

    private PreloadManager mPreloadManager;//预加载管理器

    private DanmakuView danMakuView;
    private DanmakuContext danmakuContext;
    /**
     * Set true once the bullet view reports prepared and false in onDestroy; the 100 ms task draws
     * nothing while it is false.
     */
    private boolean showDanmaku;//是否显示弹幕
    /**
     * Playback time in whole seconds, e.g. a progress of 12345 ms gives 12; startPlay resets it to
     * 0 for each new video.
     */
    private int videoCurPosition = 0;
    /** Filled on the main thread, emptied by the 100 ms bullet task on the scheduler. */
    private final Queue<String> commentsQueue = new ConcurrentLinkedQueue<>();
    private CommentBottomDialog commentBottomDialog;
    /**
     * Comment texts of the current video keyed by their second. startPlay clears it; the server
     * response and comments sent from the dialog fill it.
     */
    private final Map<Integer, List<String>> barrageMap = new HashMap<>();
    /**
     * Any message resumes the bullet view; setUserVisibleHint posts what=1 with a 300 ms delay and
     * removes it when hidden.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            danMakuView.resume();
            return true;
        }
    });

    /**
     * True from getNewMedia until checkMediaResult's main-thread post clears it; calls made in
     * between return at once, so page loads never overlap.
     */
    private boolean currentLoadingMediaFlag = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Gives the bullet view an empty starting set, so every item on screen comes from addDanmaku.
     */
    private final BaseDanmakuParser parser = new BaseDanmakuParser() {
        @Override
        protected IDanmakus parse() {
            return new Danmakus();
        }
    };

    private boolean userVisible = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tuijian, container, false);

        viewpager2 = view.findViewById(R.id.viewpager2);
        swipeRefreshLayout = view.findViewById(R.id.srl_main);
        swipeRefreshLayout.setOnRefreshListener(this);
        //弹幕设置
        danMakuView = new DanmakuView(getContext());
        danMakuView.enableDanmakuDrawingCache(true);
        // prepare works asynchronously; drawing starts and the queue task is let through only once
        // prepared is called.
        danMakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void prepared() {
                showDanmaku = true;
                danMakuView.start();
            }

            @Override
            public void updateTimer(DanmakuTimer timer) {

            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {

            }

            @Override
            public void drawingFinished() {

            }
        });
        danmakuContext = DanmakuContext.create();
        // Scrolling comments use at most 5 lines, and overlap prevention is on for scrolling and
        // top-fixed types.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>(1);
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示行数
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>(2);
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
        danmakuContext.setScrollSpeedFactor(1.2f)
                .setDuplicateMergingEnabled(false)
                .setMaximumVisibleSizeInScreen(0)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);

        danMakuView.prepare(parser, danmakuContext);

        //初始化ViewPager2并设置预加载
        initViewPager();
        //初始化单例播放器
        initVideoView();
        //初始化预加载管理器
        mPreloadManager = PreloadManager.getInstance(getContext());
        //通过网络获取推荐视频信息
        getNewMedia(true);
        // The task starts here and keeps running until onDestroy cancels it; it stays idle while
        // the queue is empty or showDanmaku is false.
        createAddDanMaKuTask();
        return view;
    }

    /**
     * With isRefresh true the cursor restarts from now and the answer replaces the list; with
     * false the answer is appended. Both the request and checkMediaResult run on the network pool.
     */
    public void getNewMedia(boolean isRefresh) {
        if (currentLoadingMediaFlag) {
            return;
        }
        currentLoadingMediaFlag = true;
        if (isRefresh) {
            startId = System.currentTimeMillis() / 1000;
        }
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                checkMediaResult(isRefresh, NetWrapper.getMediaIndex(MtNetUtil.getInstance().getAccountID(), "10", Long.toString(startId), "4"));
            }
        });

    }


    /**
     * Builds a fresh adapter over the same list instead of notifying the old one; mCurPos returns
     * to 0 so checkMediaResult starts the first video.
     */
    private void reSetViewPager() {
        mCurPos = 0;
        //初始化ViewPager2适配器
        mTiktok3Adapter = new Tiktok3Adapter(mVideoList, getActivity()) {
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                onReplyClick(holder);
            }
        };
        viewpager2.setAdapter(mTiktok3Adapter);
        // ViewPager2's first child is its inner RecyclerView, which startPlay and videoLike scan
        // for attached holders; it is read again after the adapter is replaced.
        mViewPagerImpl = (RecyclerView) viewpager2.getChildAt(0);
    }


    /**
     * The dialog gets the video at mCurPos, not the holder's own position, together with the
     * current second. Its result files the comment under the returned second, so it is drawn when
     * playback next enters that second. It also raises the reply counter, e.g. "7" becomes "8".
     */
    private void onReplyClick(Tiktok3Adapter.ViewHolder holder) {
        holder.setReplyOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentBottomDialog = new CommentBottomDialog(getActivity(), mVideoList.get(mCurPos).getMid(),
                        videoCurPosition, new SendCommentInterface() {
                    @Override
                    public void result(int videoTimePosition, String comment) {
                        if (barrageMap.containsKey(videoTimePosition)) {
                            barrageMap.get(videoTimePosition).add(comment);
                        } else {
                            List<String> comments = new ArrayList<>();
                            comments.add(comment);
                            barrageMap.put(videoTimePosition, comments);
                        }
                        int num = Integer.parseInt(holder.tv_reply.getText().toString());
                        holder.tv_reply.setText(String.format("%s", num + 1));
                    }
                });
                commentBottomDialog.show();
            }
        });
    }

    private void initViewPager() {
        mCurPos = 0;
        // Keeps four pages on each side bound, so nearby holders are attached when startPlay
        // searches the children.
        viewpager2.setOffscreenPageLimit(4);

        //初始化ViewPager2适配器
        mTiktok3Adapter = new Tiktok3Adapter(mVideoList, getActivity()) {
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                onReplyClick(holder);
            }
        };
        viewpager2.setAdapter(mTiktok3Adapter);
        viewpager2.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewpager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // A position below mCurPos means the user is dragging back toward an earlier
                // video; the preload manager uses this direction.
                mIsReverseScroll = position < mCurPos;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Reselecting the page already playing does nothing, so the video does not
                // restart.
                if (position == mCurPos) {
                    return;
                }
                //viewpager2.post()确保执行时页面已经过渲染，我们可以拿到最新的mCurPos的ViewHolder
                viewpager2.post(new Runnable() {
                    @Override
                    public void run() {
                        startPlay(position);
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Preloading around mCurPos runs only while the pager is idle and pauses during
                // drags and settling.
                if (state == ViewPager2.SCROLL_STATE_IDLE)
                    mPreloadManager.resumePreload(mCurPos, mIsReverseScroll);
                else
                    mPreloadManager.pausePreload(mCurPos, mIsReverseScroll);
            }
        });

        mViewPagerImpl = (RecyclerView) viewpager2.getChildAt(0);
    }


    /**
     * Every page shares the single player and controller built here.
     */
    private void initVideoView() {
        TikTokController controller = new TikTokController(getContext()) {
            @Override
            protected void setProgress(int duration, int position) {
                JMLog.d("播放进度:" + position);
                // The controller reports progress often, so a second's comments are queued only
                // when playback moves into a new second. Because the player loops, they are queued
                // again on each pass.
                int incomePosition = position / 1000;
                if (videoCurPosition != incomePosition) {
                    videoCurPosition = incomePosition;
                    JMLog.d("video current position:" + videoCurPosition);
                    if (barrageMap.containsKey(videoCurPosition)) {
                        commentsQueue.addAll(barrageMap.get(videoCurPosition));
                    }
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                //点赞
                videoLike(mCurPos);
                return super.onDoubleTap(e);
            }
        };
        controller.setEnableOrientation(false);

        CompleteView completeView = new CompleteView(getContext());
        ErrorView errorView = new ErrorView(getContext());
        vodControlView = new MainTipVodControlView(getContext());
        GestureView gestureView = new GestureView(getContext());
        controller.addControlComponent(completeView);
        controller.addControlComponent(errorView);
        controller.addControlComponent(vodControlView);
        controller.addControlComponent(gestureView);


        mVideoView = new VideoView(getContext());
        mVideoView.setLooping(true);
        mVideoView.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);
        mVideoView.setVideoController(controller);

        mVideoView.addOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {

            }

            @Override
            public void onPlayStateChanged(int playState) {
                // Keeps the feed silent while the host reports it hidden, even if playback starts
                // on its own.
                if (null == visibleState || !visibleState.isVisible()) mVideoView.pause();
            }
        });

    }


    /**
     * Finds the attached holder whose mPosition matches and calls like only when likeFlag is 0;
     * nothing happens if that page is not attached.
     */
    private void videoLike(int position) {
        int count = mViewPagerImpl.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = mViewPagerImpl.getChildAt(i);
            Tiktok3Adapter.ViewHolder viewHolder = (Tiktok3Adapter.ViewHolder) itemView.getTag();
            if (viewHolder.mPosition != position) continue;
            if (viewHolder.likeFlag == 0) {
                //点赞设置为1
                viewHolder.like();
            }
            break;
        }
    }

    /**
     * Scans the attached holders for the one bound to position. If none is attached, nothing
     * changes, including mCurPos. The old video's comments and second counter are cleared before
     * the new video starts.
     */
    private void startPlay(int position) {
        int count = mViewPagerImpl.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = mViewPagerImpl.getChildAt(i);
            Tiktok3Adapter.ViewHolder viewHolder = (Tiktok3Adapter.ViewHolder) itemView.getTag();
            if (viewHolder.mPosition != position) continue;
            barrageMap.clear();
            videoCurPosition = 0;
            MainVideoInfo.MainVideoDetail mainVideoDetail = mVideoList.get(position);
            Utils.removeViewFormParent(vodControlView);
            // The player and control view are released and taken from their old parents first,
            // because Android throws IllegalStateException when a view that still has a parent is
            // added.
            mVideoView.release();
            Utils.removeViewFormParent(mVideoView);

            String playUrl = mPreloadManager.getPlayUrl(mainVideoDetail.getMurl());
            mVideoView.setUrl(playUrl);
            // Index 0 places the player below the page's other children, so the overlays stay on
            // top.
            viewHolder.frameVedioView.addView(mVideoView, 0);
            viewHolder.fl_seekbar.addView(vodControlView);
            mVideoView.start();

            if (null != danMakuView) {
                danMakuView.clearDanmakusOnScreen();
                Utils.removeViewFormParent(danMakuView);
                // The bullet view is emptied of the old video's items and follows the player into
                // the new page.
                viewHolder.danmakuview.addView(danMakuView);
            }
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    // The comments of the video started here, filed on the main thread, and only
                    // while it is still the one playing.
                    JsonUtils.Result barrage = NetWrapper.getMediaBarrage(mainVideoDetail.getMid());
                    AppExecutors.getInstance().mainThread().post(new Runnable() {
                        @Override
                        public void run() {
                            // The response is filed only if this video is still the current page,
                            // so a slow answer for a page the user has left cannot refill the map.
                            if (mVideoList.indexOf(mainVideoDetail) == mCurPos) {
                                checkBarrageResult(barrage);
                            }
                        }
                    });
                }
            });
            // Later page requests continue from the time of the video just started.
            startId = mainVideoDetail.getMtime();
            mCurPos = position;
            // Reaching the last item asks for the next page, e.g. with 10 items, opening position
            // 9 loads more.
            if (position == mVideoList.size() - 1) {
                getNewMedia(false);
            }
            break;
        }
    }


    /**
     * When shown, a paused bullet view resumes after 300 ms. When hidden, any pending resume is
     * dropped and bullets and video pause at once.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (showDanmaku && null != danMakuView && danMakuView.isPrepared() && danMakuView.isPaused()) {
                mHandler.sendEmptyMessageDelayed(1, 300);
            }
        } else {
            if (showDanmaku && null != danMakuView && danMakuView.isPrepared() && !danMakuView.isPaused()) {
                mHandler.removeMessages(1);
                danMakuView.pause();
            }
        }
        if (!isVisibleToUser) {
            pauseMedia();
        }
        this.userVisible = isVisibleToUser;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings a paused bullet view back; the video itself is not restarted here.
        if (null != danMakuView && danMakuView.isPrepared() && danMakuView.isPaused()) {
            danMakuView.resume();
        }
    }

    /**
     * Runs on the network pool. An answer is used only when ERRORCODE is "0" and RESULT is
     * present. Every other answer, including one without RESULT or with bad JSON, falls through to
     * the final post that stops the spinner and clears the loading flag.
     */
    private void checkMediaResult(boolean isRefresh, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("ERRORCODE") && jsonObject.getString("ERRORCODE").equals("0")) {
                if (jsonObject.has("RESULT")) {
                    List<MainVideoInfo.MainVideoDetail> mainVideoInfo = GsonUtils.jsonToList(jsonObject.getString("RESULT"), MainVideoInfo.MainVideoDetail.class);
                    AppExecutors.getInstance().mainThread().post(new Runnable() {
                        @Override
                        public void run() {
                            // List and adapter changes happen only on the main thread, inside this
                            // post.
                            swipeRefreshLayout.setRefreshing(false);
                            int oldSize = 0;
                            if (isRefresh) {
                                mVideoList.clear();
                                mVideoList.addAll(mainVideoInfo);
                                reSetViewPager();
                            } else {
                                oldSize = mVideoList.size();
                                mVideoList.addAll(mainVideoInfo);
                                // Appends the new page after the existing items, e.g. 10 items
                                // plus 10 new gives oldSize = 10.
                                mTiktok3Adapter.notifyItemRangeChanged(oldSize, mVideoList.size());
                            }
                            // After a refresh mCurPos is 0, so the first video starts; the post
                            // waits until the pager has laid out holders for the new items.
                            if (mCurPos == 0) {
                                viewpager2.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        startPlay(0);
                                    }
                                });
                            }
                            currentLoadingMediaFlag = false;
                        }
                    });
                    // Success skips the failure post below, since the flag and spinner were
                    // already handled here.
                    return;
                }

            } else if (jsonObject.has("msg")) {
                ToastUtils.showShortToast(getContext(), jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A refused or unreadable answer stops the spinner and lets the next pull or page ask again.
        AppExecutors.getInstance().mainThread().post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                currentLoadingMediaFlag = false;
            }
        });
    }

    /**
     * A code of "0" means msg holds a JSON list of comments. Each comment is grouped under its
     * video second; entries with the same second share one list, in response order.
     */
    private void checkBarrageResult(JsonUtils.Result response) {
        if ("0".equals(response.code)) {
            List<CommentInfo.RowsBean> barrageList = GsonUtils.jsonToList(response.msg, CommentInfo.RowsBean.class);
            // Runs from 1 to size and reads i - 1, so every element is visited once.
            for (int i = 1; i <= barrageList.size(); i++) {
                CommentInfo.RowsBean bean = barrageList.get(i - 1);
                if (barrageMap.containsKey(bean.getCVideoTime())) {
                    barrageMap.get(bean.getCVideoTime()).add(bean.getComment());
                } else {
                    List<String> barrageData = new ArrayList<>();
                    barrageData.add(bean.getComment());
                    barrageMap.put(bean.getCVideoTime(), barrageData);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The bullet view is paused whenever prepared; the video pauses only if it is playing.
        if (null != danMakuView && danMakuView.isPrepared()) {
            danMakuView.pause();
        }
        if (null != mVideoView && mVideoView.isPlaying()){
            mVideoView.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The resume message is dropped before the handler is nulled, and the bullet task is cancelled
     * with interruption, so nothing calls into the released views afterward. The preload tasks and
     * the video cache are cleared last.
     */
    @Override
    public void onDestroy() {
        showDanmaku = false;
        if (mHandler != null) {
            mHandler.removeMessages(1);
            mHandler = null;
        }
        if (danMakuView != null) {
            danMakuView.release();
            danMakuView = null;
        }
        if (mVideoView != null) {
            mVideoView.clearOnStateChangeListeners();
            mVideoView.release();
            mVideoView = null;
        }
        if (null != addDanMaKuFuture) {
            addDanMaKuFuture.cancel(true);
            addDanMaKuFuture = null;
        }
        mPreloadManager.removeAllPreloadTask();
        ProxyVideoCacheManager.clearAllCache(getContext());
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    BaseDanmaku baseDanmaku;

    /**
     * Called from the scheduler thread with one queued text. Stamping it with the view's current
     * time makes it start scrolling at once; islive only adds a green border.
     */
    private void addDanmaku(String text, boolean islive) {
        baseDanmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        baseDanmaku.text = text;
        baseDanmaku.padding = 5;
        baseDanmaku.isLive = false;
        baseDanmaku.setTime(danMakuView.getCurrentTime());
        baseDanmaku.priority = 1;
        baseDanmaku.textSize = sp2px(16);
        baseDanmaku.textColor = Color.WHITE;
        baseDanmaku.setTime(danMakuView.getCurrentTime());
        if (islive) {
            baseDanmaku.borderColor = Color.GREEN;
        }
        danMakuView.addDanmaku(baseDanmaku);
    }

    Future<?> addDanMaKuFuture;

    /**
     * Creates the task only if none exists or the old one was cancelled. Each 100 ms run draws at
     * most one comment, so 25 comments for one second take about 2.5 s to appear.
     */
    private void createAddDanMaKuTask() {
        if (addDanMaKuFuture == null || addDanMaKuFuture.isCancelled()) {
            addDanMaKuFuture = AppExecutors.getInstance().scheduler().scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (showDanmaku && commentsQueue.size() > 0) {
                        addDanmaku(commentsQueue.poll(), false);
                    }
                }
            }, 0, 100, TimeUnit.MILLISECONDS);
            JMLog.d("创建了新的弹幕发送线程:" + addDanMaKuFuture.toString());
        }
    }

    /**
     * Rounds to the nearest pixel, e.g. 16 sp at a scaled density of 3.0 gives 16 * 3 + 0.5 =
     * 48.5, which casts to 48.
     */
    public int sp2px(float spValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }


    @Override
    public void newMsg(String targetNumber, int messageId, Map<String, String> map) {

    }

    @Override
    public void error(String errorMsg, int errorCode) {

    }

    @Override
    public void onRefresh() {
        getNewMedia(true);
    }



    /**
     * Only shows the spinner; onRefresh, called by the pull gesture, is what loads data.
     */
    public void inRefresh() {
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Null-checked because onDestroy clears the player while the host may still call this.
     */
    public void pauseMedia() {
        if (null != mVideoView) {
            mVideoView.pause();
        }
    }

    public void setVisibleState(VisibleState visibleState) {
        this.visibleState = visibleState;
    }
}
