/*
 * Lists traffic-jam video entries and plays them inline with a single VideoView that is moved into
 * whichever row is tapped. mCurPos holds the row that has the player now, and mLastPos the row it
 * last played in. The player's idle callback, releaseVideoView, onPause and onResume keep the two
 * in step: playback stops when the row scrolls away or the fragment pauses, and onResume tries
 * that row again. Tapping a row's preview starts full-screen playback, and tapping elsewhere on
 * the row sends its start coordinates to the map listener. Items arrive through loadData.
 */
package org.cyridor.hello.chat.myfragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.model.LatLng;
import com.dueeeke.videocontroller.PortraitWhenFullScreenController;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videocontroller.component.CompleteView;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.GestureView;
import com.dueeeke.videocontroller.component.PrepareView;
import com.dueeeke.videocontroller.component.TitleView;
import com.dueeeke.videocontroller.component.VodControlView;
import com.dueeeke.videoplayer.player.VideoView;
import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ImageLoaderUtils;

import java.util.List;

import org.cyridor.hello.R;
import org.cyridor.hello.chat.adapter.Utils;
import org.cyridor.hello.chat.cache.ProxyVideoCacheManager;
import org.cyridor.hello.chat.interfaces.MapViewGpsInterfase;
import org.cyridor.hello.chat.model.TrafficJamMediaModel;
import org.cyridor.hello.chat.myadapter.BaseRecyclerAdapter;
import org.cyridor.hello.chat.myadapter.SmartViewHolder;

public class RoadCrowdFragment extends BaseLazyFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Row to resume in onResume, or -1 for none. The idle callback copies mCurPos into it when the
     * player is released.
     */
    protected int mLastPos = -1;
    private BaseRecyclerAdapter<TrafficJamMediaModel> mAdapter;
    protected VideoView mVideoView;
    protected StandardVideoController mController;
    protected ErrorView mErrorView;
    protected CompleteView mCompleteView;
    protected TitleView mTitleView;
    /**
     * Adapter position whose player_container holds mVideoView, or -1 when the player is in no
     * row.
     */
    protected int mCurPos = -1;
    private RecyclerView recyclerView;
    private String mParam1;
    private String mParam2;

    LinearLayoutManager linearLayoutManager;
    /**
     * Receives a row's start coordinates when the row is tapped; may be null, and clicks then do
     * nothing.
     */
    MapViewGpsInterfase mapViewGpsInterfase;

    public RoadCrowdFragment() {
    }

    public static RoadCrowdFragment newInstance(String param1, String param2) {
        RoadCrowdFragment fragment = new RoadCrowdFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_road_crowd, container, false);
        // The shared player is built before the list so that startPlay always has mVideoView and
        // mController to work with.
        initVideoView();
        recyclerView = (RecyclerView) inflate.findViewById(R.id.jm_recycleview);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Only rows whose first container child is the shared player matter; startPlay
                // inserts it at index 0, which this check relies on. Full-screen playback keeps
                // running even when its row scrolls away.
                FrameLayout playerContainer = view.findViewById(R.id.player_container);
                View v = playerContainer.getChildAt(0);
                if (v != null && v == mVideoView && !mVideoView.isFullScreen()) {
                    releaseVideoView();
                }
            }
        });
        mAdapter = new BaseRecyclerAdapter<TrafficJamMediaModel>(R.layout.item_roadcrowd) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final TrafficJamMediaModel model, int position) {
                // Rank is 1-based: position 0 shows "1".
                holder.text(R.id.tv_rank, String.format("%s", position + 1));
                // A mean speed of 35 is shown as "35km/h".
                holder.text(R.id.tv_speed, String.format("%skm/h", model.getMeanSpeed()));
                holder.text(R.id.tv_time, StringUtils.formatSomeAgoWithMills(getContext(), model.getMtime()));
                // Entries with muse 1 or 7 hide the uploader and show the anonymous string instead
                // of the nickname.
                if (model.getMuse() == 1 || model.getMuse() == 7) {
                    holder.text(R.id.tv_from, getResources().getString(R.string.anonymous));
                } else {
                    holder.text(R.id.tv_from, TextUtils.isEmpty(model.getNickName()) ? "" : model.getNickName());
                }

                View prepareView = holder.findViewById(R.id.prepare_view);
                ImageView thumb = (ImageView) prepareView.findViewById(R.id.thumb);
                // The appended processing query asks for a JPEG snapshot frame of the video, so
                // the thumbnail is a still image and not the video stream.
                ImageLoaderUtils.loadImageView(getContext(), model.getMurl() + "?x-oss-process=video/snapshot,t_1000,f_jpg,h_300,m_fast,ar_auto", thumb);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mapViewGpsInterfase != null)
                            mapViewGpsInterfase.onLocation(new LatLng(model.getSlat(), model.getSlng()));
                    }
                });
                // Uses the position captured at bind time. The player is attached inline first and
                // then switched to full screen.
                holder.findViewById(R.id.prepare_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPlay(position);
                        mVideoView.startFullScreen();
                    }
                });
            }

        };
        recyclerView.setAdapter(mAdapter);
        return inflate;
    }

    @Override
    protected void onLazyLoad() {

    }

    /**
     * One VideoView and one controller serve every row; only the PrepareView changes, supplied per
     * row in startPlay.
     */
    protected void initVideoView() {
        mVideoView = new VideoView(getActivity());
        mVideoView.setOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                //播放器释放后重置状态
                if (playState == VideoView.STATE_IDLE) {
                    // Detaching the player and copying mCurPos into mLastPos here is what lets
                    // onResume restart the same row after a release.
                    Utils.removeViewFormParent(mVideoView);
                    mLastPos = mCurPos;
                    mCurPos = -1;
                }
            }
        });
        mController = new PortraitWhenFullScreenController(getActivity());
        mErrorView = new ErrorView(getActivity());
        mController.addControlComponent(mErrorView);
        mCompleteView = new CompleteView(getActivity());
        mController.addControlComponent(mCompleteView);
        mTitleView = new TitleView(getActivity());
        mController.addControlComponent(mTitleView);
        mController.addControlComponent(new VodControlView(getActivity()));
        mController.addControlComponent(new GestureView(getActivity()));
        // Turns off the controller's orientation-driven switching, so rotating the device does not
        // change screen mode; releaseVideoView later forces portrait as well.
        mController.setEnableOrientation(false);
        mVideoView.setVideoController(mController);
    }


    /**
     * Moves the shared player into the row at position and starts it. Tapping the playing row
     * again does nothing; tapping another row releases the current one first. Example: playing row
     * 2, tap row 5: row 2 is released, row 5 gets the player, and mCurPos becomes 5.
     */
    protected void startPlay(int position) {
        if (mCurPos == position) return;
        if (mCurPos != -1) {
            releaseVideoView();
        }
        TrafficJamMediaModel model = mAdapter.get(position);
        // Plays through the proxy cache URL instead of the raw media URL.
        String url = ProxyVideoCacheManager.getProxy(getActivity()).getProxyUrl(model.getMurl());
        mVideoView.setUrl(url);
        mTitleView.setTitle(model.getRoadName());
        View itemView = linearLayoutManager.findViewByPosition(position);
        // If the row is not laid out, the URL and title are set but the player is neither attached
        // nor started, and mCurPos keeps its value.
        if (itemView == null) return;
        PrepareView prepareView = itemView.findViewById(R.id.prepare_view);
        //把列表中预置的PrepareView添加到控制器中
        mController.addControlComponent(prepareView, true);
        // A view can have only one parent, so the player is taken out of its previous row before
        // it is added here.
        Utils.removeViewFormParent(mVideoView);
        FrameLayout playerContainer = itemView.findViewById(R.id.player_container);
        // Index 0 puts the player beneath the row's other children and is the slot the detach
        // listener checks.
        playerContainer.addView(mVideoView, 0);
        mVideoView.start();
        mCurPos = position;
    }

    public void loadData(List<TrafficJamMediaModel> trafficJamMediaModels) {
        mAdapter.refresh(trafficJamMediaModels);
        // A remembered row refers to the old list, so it is not restored after a refresh.
        mLastPos = -1;
    }

    public void setMapViewGpsListener(MapViewGpsInterfase mapViewGpsInterfase) {
        this.mapViewGpsInterfase = mapViewGpsInterfase;
    }

    /**
     * Stops playback, leaves full screen and restores portrait orientation. It runs on pause, on a
     * row scrolling away and before switching rows.
     */
    private void releaseVideoView() {
        mVideoView.release();
        if (mVideoView.isFullScreen()) {
            mVideoView.stopFullScreen();
        }
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // mCurPos is cleared only after release(), which leaves the idle-state listener a chance
        // to record this row in mLastPos for onResume.
        mCurPos = -1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback never continues while the fragment is paused.
        releaseVideoView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing has played yet, or loadData has cleared the remembered row; otherwise startPlay
        // reattaches the player only if that row is currently laid out.
        if (mLastPos == -1)
            return;
        //恢复上次播放的位置
        startPlay(mLastPos);
    }
}
