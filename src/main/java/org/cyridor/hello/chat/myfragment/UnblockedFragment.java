/*
 * Shows a scrolling list of traffic-jam media clips and plays at most one of them at a time in a
 * single shared video player. onCreateView builds that player through initVideoView, then binds
 * each row to a clip's rank, speed, age, sender and thumbnail. Tapping a row's preview calls
 * startPlay, which moves the shared player into that row's container and goes full screen; tapping
 * elsewhere on the row sends the clip's coordinates to the map listener. mCurPos tracks the row
 * holding the player and mLastPos the row to resume, and onPause, onResume and the row-detach
 * listener release or restart playback around them.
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

public class UnblockedFragment extends BaseLazyFragment {

    private RecyclerView recyclerView;
    protected VideoView mVideoView;
    protected CompleteView mCompleteView;
    protected ErrorView mErrorView;
    protected TitleView mTitleView;
    protected StandardVideoController mController;

    /**
     * Adapter position of the row that holds the player, or -1 when none does; startPlay uses it
     * to ignore a repeat tap and to release the previous row first.
     */
    protected int mCurPos = -1;
    /**
     * Row to restart in onResume; it starts at -1, takes mCurPos when the player goes idle, and is
     * reset to -1 by loadData.
     */
    protected int mLastPos = mCurPos;
    private BaseRecyclerAdapter<TrafficJamMediaModel> mAdapter;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Kept as a field so startPlay can look up the laid-out row view for a position.
     */
    LinearLayoutManager linearLayoutManager;
    /**
     * Receives the clip coordinates when a row is tapped; while it is null, row taps do nothing.
     */
    MapViewGpsInterfase mapViewGpsInterfase;

    public UnblockedFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * the road crowd fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RoadCrowdFragment.
     */
    public static RoadCrowdFragment newInstance(String param1, String param2) {
        // Returns a RoadCrowdFragment carrying both strings in its arguments bundle, which
        // survives fragment recreation.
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
        // Arguments are absent when the fragment was made with the empty constructor, and then
        // both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_road_crowd, container, false);
        // The shared player must exist before any row can bind and call startPlay.
        initVideoView();
        recyclerView = view.findViewById(R.id.jm_recycleview);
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
                // Every row layout has a player_container, and child 0 is where startPlay inserts
                // the shared player.
                FrameLayout frameLayout = view.findViewById(R.id.player_container);
                View v = frameLayout.getChildAt(0);
                // Releases only when the row scrolling away owns the player; in full screen,
                // playback goes on even though its row is gone.
                if (v != null && v == mVideoView && !mVideoView.isFullScreen()) {
                    releaseVideoView();
                }
            }
        });

        mAdapter = new BaseRecyclerAdapter<TrafficJamMediaModel>(R.layout.item_roadcrowd) {
            //item渲染
            @Override
            protected void onBindViewHolder(final SmartViewHolder holder, final TrafficJamMediaModel model, final int position) {
                // Rank is one-based: position 0 shows "1".
                holder.text(R.id.tv_rank,
                        String.format("%s", position + 1));
                // For example, a mean speed of 42 is shown as "42km/h".
                holder.text(R.id.tv_speed, String.format("%skm/h", model.getMeanSpeed()));
                holder.text(R.id.tv_time, StringUtils.formatSomeAgoWithMills(getContext(), model.getMtime()));
                // Muse values 1 and 7 show the anonymous label instead of a name; otherwise a
                // missing nickname is shown as an empty string.
                if (model.getMuse() == 1 ||
                        model.getMuse() == 7
                ) {
                    holder.text(R.id.tv_from, getResources().getString(R.string.anonymous));
                } else {
                    holder.text(R.id.tv_from, TextUtils.isEmpty(model.getNickName()) ? "" : model.getNickName());
                }

                ImageView thumb = holder.findViewById(R.id.prepare_view).findViewById(R.id.thumb);
                // The query added to the video URL asks the server for a still-frame snapshot,
                // which is used as the row's thumbnail.
                ImageLoaderUtils.loadImageView(getContext(), model.getMurl() + "?x-oss-process=video/snapshot,t_1000,f_jpg,h_300,m_fast,ar_auto", thumb);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mapViewGpsInterfase != null) {
                            mapViewGpsInterfase.onLocation(new LatLng(model.getSlat(), model.getSlng()));
                        }
                    }
                });
                holder.findViewById(R.id.prepare_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Attaches the shared player to this row and starts it, then switches it
                        // to full screen.
                        startPlay(position);
                        mVideoView.startFullScreen();
                    }
                });
            }
        };
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    protected void initVideoView() {
        mVideoView = new VideoView<>(getActivity());
        mVideoView.setOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // Idle means the player was released or reset: it is detached from its row, its
                // position is saved in mLastPos for onResume, and mCurPos is cleared.
                if (playState == VideoView.STATE_IDLE) {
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
        // The controller does not rotate the screen itself; releaseVideoView forces portrait
        // instead.
        mController.setEnableOrientation(false);
        mVideoView.setVideoController(mController);
    }

    protected void startPlay(int position) {
        // Tapping the row that is already playing does nothing.
        if (mCurPos == position)
            return;
        // Stops the previous row first; release also resets mCurPos to -1.
        if (mCurPos != -1) {
            releaseVideoView();
        }
        TrafficJamMediaModel videoBean = mAdapter.get(position);

        // Playback goes through a caching proxy URL rather than the raw media URL.
        String proxyUrl = ProxyVideoCacheManager.getProxy(getActivity()).getProxyUrl(videoBean.getMurl());
        mVideoView.setUrl(proxyUrl);
        mTitleView.setTitle(videoBean.getRoadName());

        // findViewByPosition returns null for rows that are not laid out; then the URL and title
        // are set, but nothing is attached or started and mCurPos stays unchanged.
        View itemView = linearLayoutManager.findViewByPosition(position);
        if (itemView == null) {
            return;
        }

        PrepareView prepareView = itemView.findViewById(R.id.prepare_view);
        mController.addControlComponent(prepareView, true);

        // A view can have only one parent, so the player is detached from any earlier row before
        // being added here.
        Utils.removeViewFormParent(mVideoView);

        ViewGroup playerContainer = itemView.findViewById(R.id.player_container);

        // Index 0 puts the player under the container's other children, which matches the child-0
        // check in the detach listener.
        playerContainer.addView(mVideoView, 0);
        mVideoView.start();
        mCurPos = position;
    }


    public void loadData(List<TrafficJamMediaModel> list) {
        mAdapter.refresh(list);
        // Positions from the old list no longer apply, so no resume is attempted after a refresh.
        mLastPos = -1;
    }

    public void setMapViewGpsListener(MapViewGpsInterfase mapViewGpsListener) {
        mapViewGpsInterfase = mapViewGpsListener;
    }

    /**
     * No deferred loading happens here; data arrives through loadData.
     */
    @Override
    protected void onLazyLoad() {

    }

    private void releaseVideoView() {
        mVideoView.release();
        if (mVideoView.isFullScreen()) {
            mVideoView.stopFullScreen();
        }
        // Puts the activity back in portrait in case full-screen playback rotated it.
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Cleared only after release(), so an idle callback raised during release still sees the
        // playing position and records it in mLastPos.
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
        // Only restarts when a row was recorded on idle; -1 means there is nothing to resume.
        if (mLastPos == -1)
            return;
        startPlay(mLastPos);
    }
}
