/*
 * Shows a live's safety check history as a row of tags and, for the selected tag, a list of
 * participants with their check status. Pull-to-refresh and onLazyLoad both lead to getSafeChecks,
 * which clears the detail list, fetches the history on the network executor and, back on the main
 * thread, fills mTagFlowLayout with one tag per record. Selecting a tag calls getSafeCheckDetail
 * for that record and loads the result into mAdapter, and unselecting clears it. A DataSetObserver
 * on mAdapter swaps between the list and the empty tip on each change. Every view field is set in
 * onCreateView, which must run before any loading method.
 */
package org.cyridor.hello.live;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.yun.net.http.request.NetWrapper;

import java.util.List;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.customview.TextDrawable;
import org.cyridor.hello.chat.myadapter.BaseRecyclerAdapter;
import org.cyridor.hello.chat.myadapter.SmartViewHolder;
import org.cyridor.hello.chat.myfragment.BaseLazyFragment;
import org.cyridor.hello.live.model.SafeCheckDetailModel;
import org.cyridor.hello.live.model.SafeCheckHisModel;
import org.cyridor.hello.view.customview.CircleImageView;
import org.cyridor.hello.view.customview.RoundConstraintLayout;
import org.cyridor.hello.view.dialog.LoadingDialog;
import org.cyridor.hello.view.taglayout.FlowLayout;
import org.cyridor.hello.view.taglayout.TagAdapter;
import org.cyridor.hello.view.taglayout.TagFlowLayout;

/**
 * A simple fragment subclass.
 * Use the {@link LiveSafeCheckItemTwoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LiveSafeCheckItemTwoFragment extends BaseLazyFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle keys that newInstance writes and onCreate reads; the two must stay identical.
     */
    private static final String ARG_LIVE_ID = "liveID";
    private static final String ARG_PARAM2 = "param2";

    private String liveID;
    private String mParam2;
    private TextDrawable mTvNotMoreTip;


    public LiveSafeCheckItemTwoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param liveID    直播ID
     * @param param2 Parameter 2.
     * @return A new instance of fragment LiveSafeCheckItemTwoFragment.
     */
    public static LiveSafeCheckItemTwoFragment newInstance(String liveID, String param2) {
        LiveSafeCheckItemTwoFragment fragment = new LiveSafeCheckItemTwoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LIVE_ID, liveID);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If arguments are missing, liveID stays null and is passed on unchanged to the history
        // request.
        if (getArguments() != null) {
            liveID = getArguments().getString(ARG_LIVE_ID);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    /**
     * Kept from onCreateView so the tag adapter can inflate tag views later, when the history
     * response arrives.
     */
    LayoutInflater inflater;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    TagFlowLayout mTagFlowLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_live_safe_check_item_two, container, false);
        this.inflater = inflater;
        mTvNotMoreTip = v.findViewById(R.id.tv_not_more_tip);
        swipeRefreshLayout = v.findViewById(R.id.srl_main);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = v.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each row binds name, address and avatar; checkStatus 1 shows the safe status in opaque
        // green 0xFF02C160, and any other value, 0 included, shows the timeout status in opaque
        // red 0xFFFF0000.
        mAdapter = new BaseRecyclerAdapter<SafeCheckDetailModel>(R.layout.item_live_safe_check) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, SafeCheckDetailModel model, int position) {
                holder.text(R.id.tv_name, model.getNickName());
                holder.text(R.id.tv_location, model.getAddress());
                if (model.getCheckStatus() == 1) {
                    holder.text(R.id.tv_status,"安全点到");
                    holder.textColor(R.id.tv_status,0xFF02C160);
                } else {
                    holder.text(R.id.tv_status,"超时点到");
                    holder.textColor(R.id.tv_status,0xFFFF0000);
                }
                CircleImageView imageView = (CircleImageView) holder.findViewById(R.id.iv_head);
                ImageLoaderUtils.loadWithError(getContext(), model.getHeadUrl(), imageView);
            }
        };
        // When the adapter reports a change, a count of 0 hides the list and shows mTvNotMoreTip,
        // and any other count does the reverse.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (mAdapter.getItemCount()==0) {
                    recyclerView.setVisibility(View.GONE);
                    mTvNotMoreTip.setVisibility(View.VISIBLE);
                } else {
                    mTvNotMoreTip.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
        mAdapter.setOpenAnimationEnable(true);
        recyclerView.setAdapter(mAdapter);
        // 标签
        mTagFlowLayout = v.findViewById(R.id.tag_flow);
        return v;
    }

    public void getSafeChecks(final String liveID) {
        // Cleared before the request so participants from an earlier selection don't stay beside a
        // freshly loaded tag row.
        mAdapter.clear();
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.getSafeChecks(liveID);
            AppExecutors.getInstance().mainThread().post(() -> {
                // The spinner is stopped whatever the result code, so a failed request doesn't
                // leave it spinning; on failure the previous tags stay as they were.
                swipeRefreshLayout.setRefreshing(false);
                if ("0".equals(result.code)) {
                    // This list is captured by the adapter below, so onSelected reads the record
                    // at the same position its tag was built from.
                    List<SafeCheckHisModel> list = GsonUtils.jsonToList(result.msg, SafeCheckHisModel.class);
                    mTagFlowLayout.setAdapter(new TagAdapter<SafeCheckHisModel>(list) {
                        @Override
                        public View getView(FlowLayout parent, int position, SafeCheckHisModel s) {
                            // attachToRoot false gives the view layout params for mTagFlowLayout
                            // without adding it to that parent.
                            RoundConstraintLayout v = (RoundConstraintLayout) inflater.inflate(R.layout.item_live_safe_check_situation, mTagFlowLayout, false);
                            TextView tvSafety = v.findViewById(R.id.tv_safety_count);
                            TextView tvOffline = v.findViewById(R.id.tv_offline_count);
                            TextView tvTime = v.findViewById(R.id.tv_send_time);
                            // Formatting with %s turns the counts into text, so setText is never
                            // handed an int that it would treat as a resource ID.
                            tvSafety.setText(String.format("%s", s.getCheckUser()));
                            tvOffline.setText(String.format("%s", s.getNoCheckUser()));
                            // The send time is multiplied by 1000L in long arithmetic before
                            // formatting without the year, e.g. 90 becomes 90000.
                            tvTime.setText(StringUtils.stampToDateNoYear(s.getSendTime() * 1000L));
                            return v;
                        }

                        @Override
                        public void onSelected(int position, View c) {
                            // The detail request uses liveID and this record's checkSafeID, and
                            // the red stroke marks the tag as selected.
                            getSafeCheckDetail(liveID,list.get(position).getCheckSafeID());
                            RoundConstraintLayout v = (RoundConstraintLayout) c;
                            v.setStrokeColor(Color.RED);
                        }

                        @Override
                        public void unSelected(int position, View c) {
                            // Clearing on unselect leaves no participants from the tag that lost
                            // its selection.
                            mAdapter.clear();
                            RoundConstraintLayout v = (RoundConstraintLayout) c;
                            v.setStrokeColor(getResources().getColor(R.color.graywhite));
                        }
                    });
                }
            });
        });
    }
    BaseRecyclerAdapter<SafeCheckDetailModel> mAdapter;


    public void getSafeCheckDetail(final String liveID , final String checkSafeId) {
        // The loading dialog opens before the request and closes on the main thread before the
        // code is checked, so it also closes on failure; a failing code leaves mAdapter unchanged.
        LoadingDialog.getInstance().initLoadingDialogAndShow(getContext(), "加载中……");
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.getSafeCheckDetail(liveID,checkSafeId);
            AppExecutors.getInstance().mainThread().post(() -> {
                LoadingDialog.getInstance().close();
                if ("0".equals(result.code)) {
                    List<SafeCheckDetailModel> list = GsonUtils.jsonToList(result.msg, SafeCheckDetailModel.class);
                    mAdapter.refresh(list);
                }
            });
        });
    }

    @Override
    protected void onLazyLoad() {
        // The spinner is turned on here because onRefresh only loads data; on the swipe path the
        // gesture has already shown it.
        swipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        getSafeChecks(liveID);
    }
}
