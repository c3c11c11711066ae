/*
 * Binds a list of video entries to full-item cards in a RecyclerView, showing the poster's avatar
 * and name, post time, location, a tag line, like and comment counts, and a share button. Binding
 * starts a background fetch of the counts, whose result goes back to the UI thread and is applied
 * only if the holder still shows the same video id. A like tap sends a toggle request on the
 * network executor and, on success, fetches the counts again so the icon, count and like state
 * come from the server. Each bind also registers a preload task for the video URL, which is
 * removed when the item leaves the window.
 */
package org.cyridor.hello.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.net.http.request.NetWrapper;

import java.util.List;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.cache.PreloadManager;
import org.cyridor.hello.chat.dialog.ShareBottomDialog;
import org.cyridor.hello.chat.model.MainVideoInfo;
import org.cyridor.hello.chat.model.MainVideoUserExtraInfo;
import org.cyridor.hello.view.customview.CircleImageView;
import org.cyridor.hello.view.customview.city.Code2Str;

/**
 * Holds the list it was given rather than a copy, so changes to that list show up only after the
 * caller notifies the adapter.
 */
public class Tiktok3Adapter extends RecyclerView.Adapter<Tiktok3Adapter.ViewHolder> {

    private final List<MainVideoInfo.MainVideoDetail> mVideoBeans;
    private final Activity mContext;
    private ShareBottomDialog shareBottomDialog;

    public Tiktok3Adapter(List<MainVideoInfo.MainVideoDetail> mVideoBeans, Activity mContext) {
        this.mVideoBeans = mVideoBeans;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_tuijian, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int mPosition) {
        Context context = holder.itemView.getContext();
        MainVideoInfo.MainVideoDetail videoDetail = mVideoBeans.get(mPosition);
        holder.mMid = videoDetail.getMid();
        // Started on every bind; a recycled holder may get a late response for its old video,
        // which getLikeCount drops by comparing ids.
        getLikeCount(videoDetail.getMid(), holder);
        if (!TextUtils.isEmpty(videoDetail.getAvatar())) {
            ImageLoaderUtils.loadWithError(context, videoDetail.getAvatar(), holder.circle_view);
        }
        // Modes 1 and 7 hide the poster: the name becomes the anonymous string and the avatar
        // stops taking taps.
        if (videoDetail.getMuse() == 1 || videoDetail.getMuse() == 7) {
            holder.tv_name.setText(context.getResources().getString(R.string.anonymous));
            holder.circle_view.setEnabled(false);
        } else {
            holder.tv_name.setText(TextUtils.isEmpty(videoDetail.getNickName()) ? "" : videoDetail.getNickName());
            holder.circle_view.setEnabled(true);
        }
        holder.tv_time.setText(StringUtils.formatSomeAgoWithMills(context, videoDetail.getMtime()));
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(videoDetail.getRoadName())) {
            holder.tv_location.setVisibility(View.GONE);
        } else {
            holder.tv_location.setVisibility(View.VISIBLE);
            String cityName = Code2Str.code2Name(MtApplication.getInstance(), videoDetail.getCityCode() + videoDetail.getCountyCode(), "-");
            holder.tv_location.setText(String.format("%s%s", cityName, videoDetail.getRoadName()));
            builder.append("#").append(videoDetail.getRoadName()).append("　");
        }
        builder.append("#").append(muse2Desc(videoDetail.getMuse())).append("　").append("#车速").append(videoDetail.getSpeed()).append("km/h");
        holder.tv_tip.setText(builder.toString());
        holder.circle_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        holder.tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareBottomDialog = new ShareBottomDialog(mContext);
                shareBottomDialog.show();
            }
        });
        holder.rl_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays unclickable until the like request and the following count fetch finish;
                // checkLikeResult or checkZanCountResult turns it back on.
                holder.rl_like.setClickable(false);
                AppExecutors.getInstance().networkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Flips the current state: likeFlag 0 sends 1 and likeFlag 1 sends 0.
                        int like = Math.abs(1 - holder.likeFlag);
                        JsonUtils.Result likeResult = NetWrapper.likeVedio(videoDetail.getMid(), MtNetUtil.getInstance().getAccountID(), like);
                        checkLikeResult(videoDetail.getMid(), likeResult, holder);
                    }
                });
            }
        });
        // A missing URL becomes "", so the preload task and mCachaUrl never hold null.
        if (TextUtils.isEmpty(videoDetail.getMurl())) {
            videoDetail.setMurl("");
        }
        // Preloading is keyed by URL and position here, and only by URL when
        // onViewDetachedFromWindow removes it.
        PreloadManager.getInstance(context).addPreloadTask(videoDetail.getMurl(), mPosition);
        holder.mCachaUrl = videoDetail.getMurl();
        holder.mPosition = mPosition;
    }

    /**
     * Does the network call on the networkIO executor and hands the result to the item view's
     * queue, so checkZanCountResult runs on the UI thread.
     */
    private void getLikeCount(final Long mid, final ViewHolder holder) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                final JsonUtils.Result result = NetWrapper.getVideoZanCount(mid);
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The id is a boxed Long, so it is compared with equals. The null check
                        // keeps the comparison from failing when no id is set.
                        if (mid == null ? holder.mMid == null : mid.equals(holder.mMid)) {
                            checkZanCountResult(result, holder);
                        }
                    }
                });
            }
        });

    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Uses the URL saved on the holder at bind time, so the task removed is the one this
        // holder added.
        PreloadManager.getInstance(holder.itemView.getContext()).removePreloadTask(holder.mCachaUrl);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mVideoBeans != null ? mVideoBeans.size() : 0;
    }

    /**
     * Caches the item's child views and the per-item state used by the async callbacks: mMid is
     * the video id the holder currently shows and must match before counts are applied, likeFlag
     * is set from the server's getMyZan value on each successful count fetch, mCachaUrl is the URL
     * to drop from preloading on detach, and mPosition is the position at the last bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView circle_view;
        public FrameLayout danmakuview;
        public FrameLayout frameVedioView;
        private final RelativeLayout rl_like;
        public TextView tv_reply;
        public FrameLayout fl_seekbar;
        private final TextView tv_share;
        public ImageView iv_like;
        public TextView mTvLikeCount;
        private final TextView tv_location;
        private final TextView tv_name;
        private final TextView tv_time;
        private final TextView tv_tip;
        public int likeFlag = 0;//1是点亮
        public Long mMid;
        public String mCachaUrl;
        public int mPosition;

        ViewHolder(View view) {
            super(view);
            circle_view = (CircleImageView) view.findViewById(R.id.circle_view);
            danmakuview = view.findViewById(R.id.danmakuview);
            frameVedioView = view.findViewById(R.id.frame_vedioview);
            rl_like = view.findViewById(R.id.rl_like);
            tv_reply = view.findViewById(R.id.tv_reply);
            fl_seekbar = view.findViewById(R.id.fl_seekbar);
            tv_share = view.findViewById(R.id.tv_share);
            iv_like = view.findViewById(R.id.iv_like);
            mTvLikeCount = view.findViewById(R.id.tv_like_count);
            tv_location = view.findViewById(R.id.tv_location);
            tv_name = view.findViewById(R.id.tv_remind_title);
            tv_time = view.findViewById(R.id.tv_time);
            tv_tip = view.findViewById(R.id.tv_tip);
            // Lets code that has only the item view get back to this holder through getTag.
            view.setTag(this);
        }

        public void setReplyOnClick(View.OnClickListener onClickListener) {
            tv_reply.setOnClickListener(onClickListener);
        }

        /**
         * Runs the like listener set during binding, so it does nothing until the holder has been
         * bound.
         */
        public void like() {
            rl_like.callOnClick();
        }
    }

    /**
     * Only result code "0" updates the views. Any other code leaves the counts and icon as they
     * were and makes the like area clickable again.
     */
    private void checkZanCountResult(JsonUtils.Result result, final ViewHolder holder) {
        // Putting the constant first means a null code takes the else branch instead of throwing.
        // The result itself must not be null.
        if ("0".equals(result.code)) {
            final MainVideoUserExtraInfo extraInfo = GsonUtils.gsonToBean(result.msg, MainVideoUserExtraInfo.class);
            // The view changes are posted to the UI thread.
            holder.iv_like.post(new Runnable() {
                @Override
                public void run() {
                    // Counts are shown as their string form through a format, so a null count
                    // shows as "null".
                    holder.mTvLikeCount.setText(String.format("%s", extraInfo.getZanCount()));
                    holder.tv_reply.setText(String.format("%s", extraInfo.getCommentCount()));
                    // The state comes from the server, so the next tap's toggle starts from what
                    // the server reports.
                    holder.likeFlag = extraInfo.getMyZan();
                    if (extraInfo.getMyZan() == 1) {
                        ImageLoaderUtils.loadImageView(mContext, R.drawable.like, holder.iv_like);
                    } else {
                        ImageLoaderUtils.loadImageView(mContext, R.drawable.unlike, holder.iv_like);
                    }
                    holder.rl_like.setClickable(true);
                }
            });
        } else {
            holder.rl_like.post(new Runnable() {
                @Override
                public void run() {
                    holder.rl_like.setClickable(true);
                }
            });
        }
    }

    /**
     * Called on the network thread. On success it goes back to the UI thread and fetches the
     * counts again instead of changing them locally; the like area then stays unclickable until
     * checkZanCountResult turns it back on.
     */
    private void checkLikeResult(final Long mid, JsonUtils.Result result, final ViewHolder holder) {
        if ("0".equals(result.code)) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLikeCount(mid, holder);

                }
            });
        } else {
            holder.rl_like.post(new Runnable() {
                @Override
                public void run() {
                    holder.rl_like.setClickable(true);
                }
            });
        }
    }

    /**
     * Maps capture-mode codes 1 to 7 to fixed labels for the tag line; any other code gives an
     * empty string.
     */
    private String muse2Desc(int muse) {
        switch (muse) {
            case 1:
                return "主动拍摄";
            case 2:
                return "自动拍摄";
            case 3:
                return "指令拍摄";
            case 4:
                return "振动拍摄";
            case 5:
                return "停车监控";
            case 6:
                return "车辆震动";
            case 7:
                return "违章举报";
            default:
                return "";
        }
    }
}
