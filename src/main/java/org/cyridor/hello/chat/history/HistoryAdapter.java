/*
 * Binds history voice messages into two row layouts, one for the signed-in account's own messages
 * and one for everyone else's, and turns icon taps into playback requests. The list is the
 * activity's voiceList, held by reference. Each voice icon carries its row position as a tag;
 * onClick reads it, records the tapped icon and hands the first voice URL to ItemClickListener.
 * The activity's playback callback then calls loopImageLevel and stopLoopImageLevel, which step
 * the tapped icon's image level every 500 ms on the main thread and later reset it.
 */
package org.cyridor.hello.chat.history;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.net.socket.data.chat.BaseInfo;
import com.cyridor.library.yun.net.socket.data.chat.GroupVoiceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.util.VoiceManager;
import org.cyridor.hello.view.customview.CircleImageView;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener{
    private static final float RADIUS = 20f;
    private static final int TYPE_MYSELF = 0;
    private static final int TYPE_OTHER = 1;
    private static final int MYSELF_COLOR = Color.parseColor("#FFFFE88E");
    private static final int OTHER_COLOR = Color.parseColor("#FFF4F4F4");
    /**
     * Row whose clip was last started, or -1 when none; onClick uses it to recognise a second tap
     * on the same row, which stops playback.
     */
    private int playingPosition = -1;
    /**
     * Icon being animated; while it is null no loop runs, because loopRunnable reposts itself only
     * while this is set.
     */
    private ImageView playingView = null;
    /**
     * Level 2 is the resting frame every bound icon starts at and the value stopLoopImageLevel
     * restores.
     */
    private int playingLevel = 2;
    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            if (playingView != null) {
                // Advances one frame and reposts itself after 500 ms, giving the cycle 2, 0, 1, 2
                // and so on; any other value restarts at 0. The loop ends only when the runnable
                // is removed or playingView is null.
                switch (playingLevel) {
                    case 0:
                        playingLevel = 1;
                        playingView.setImageLevel(playingLevel);
                        break;
                    case 1:
                        playingLevel = 2;
                        playingView.setImageLevel(playingLevel);
                        break;
                    case 2:
                        playingLevel = 0;
                        playingView.setImageLevel(playingLevel);
                        break;
                    default:
                        playingLevel = 0;
                        playingView.setImageLevel(playingLevel);
                        break;
                }
                AppExecutors.getInstance().mainThread().postDelayed(this,500);
            }
        }
    };

    private final Context context;
    private final List<BaseInfo<GroupVoiceInfo>> mMsgList;
    private final ItemClickListener listener;
    public HistoryAdapter(Context context, List<BaseInfo<GroupVoiceInfo>> list, ItemClickListener listener){
        this.context = context;
        this.mMsgList = list;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        BaseInfo<GroupVoiceInfo> msg=mMsgList.get(position);
        // A null entry or an empty sender counts as someone else's; only an exact match with the
        // current account ID uses the own layout.
        if (msg != null && !StringUtils.isEmpty(msg.fromUser)) {
            return !msg.fromUser.equals(MtNetUtil.getInstance().getAccountID())
                    ? TYPE_OTHER : TYPE_MYSELF;
        }
        return TYPE_OTHER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_OTHER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.activity_history_other_item, parent, false);
            holder = new OtherViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.activity_history_myself_item, parent, false);
            holder = new MyselfViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BaseInfo<GroupVoiceInfo> msg = mMsgList.get(position);
        // Entries without a message body are skipped, so a recycled row keeps whatever it showed
        // before.
        if (msg.msgObj == null) {
            return;
        }
        if (holder.getItemViewType() == TYPE_MYSELF) {
            MyselfViewHolder myself = (MyselfViewHolder)holder;
            String url = MtUserInfo.getInstance().getImageUrl();
            ImageLoaderUtils.loadImageView(context,url,myself.myselfIcon);
            // The tag is the position at bind time; notifyDataSetChanged rebinds the visible rows,
            // so tags follow the activity's re-sorts.
            myself.ivVoice.setTag(position);
            myself.ivVoice.setImageResource(R.drawable.myself_voice_level);
            myself.ivVoice.setImageLevel(2);
            myself.ivVoice.setOnClickListener(this);
            // The icon background must be a GradientDrawable from the layout or this cast fails;
            // it is recoloured and rounded on every bind.
            GradientDrawable drawable = (GradientDrawable) myself.ivVoice.getBackground();
            drawable.setColor(MYSELF_COLOR);
            drawable.setCornerRadius(RADIUS);
        } else {
            OtherViewHolder other = (OtherViewHolder)holder;
            String headUrl = msg.msgObj.sh;
            ImageLoaderUtils.loadImageView(context,headUrl,other.icon);
            other.ivVoice.setTag(position);
            other.ivVoice.setImageResource(R.drawable.voice_level);
            other.ivVoice.setImageLevel(2);
            other.ivVoice.setOnClickListener(this);
            GradientDrawable drawable = (GradientDrawable) other.ivVoice.getBackground();
            drawable.setColor(OTHER_COLOR);
            drawable.setCornerRadius(RADIUS);
            other.icon.setBorderColor(Color.BLACK);
            other.icon.setBorderWidth(2);
            // msgTime is treated as seconds and widened to milliseconds: 3600 becomes 3,600,000 ms
            // and shows as 01:00:00 when the default time zone is UTC. Only the time of day is
            // shown, not the date.
            long time = msg.msgTime * 1000L;
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);
            String format = sdf.format(new Date(time));
            other.tv.setText(msg.msgObj.sn + "  " + format);
        }
    }

    @Override
    public int getItemCount() {
        return mMsgList.size();
    }

    class MyselfViewHolder extends RecyclerView.ViewHolder {
        View mView;
        CircleImageView myselfIcon;
        ImageView ivVoice;

        MyselfViewHolder(View view) {
            super(view);
            mView = view;
            myselfIcon = view.findViewById(R.id.history_item_myself_iv_icon);
            ivVoice = view.findViewById(R.id.history_item_myself_iv_msg);
        }
    }

    class OtherViewHolder extends RecyclerView.ViewHolder {
        View mView;
        CircleImageView icon;
        TextView tv;
        ImageView ivVoice;
        OtherViewHolder(View view) {
            super(view);
            mView = view;
            icon = view.findViewById(R.id.history_item_other_iv_icon);
            tv = view.findViewById(R.id.history_item_other_tv_nick);
            ivVoice = view.findViewById(R.id.history_item_other_iv_msg);

        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer set in onBindViewHolder; positions outside the current list are
        // ignored.
        int position = (Integer) v.getTag();
        if (position < 0 || position > getItemCount() - 1) {
            return;
        }
        // Saved before stopLoopImageLevel, which resets playingPosition to -1. Tapping row 3 twice
        // stops playback; if the clip completed first, the callback has already reset it to -1, so
        // a second tap on row 3 plays it again.
        int lastPosition = playingPosition;
        stopLoopImageLevel();
        if (lastPosition == position) {
            playingPosition = -1;
            VoiceManager.getInstance().stopPlay();
        } else {
            // A different row becomes the playing one; the previous clip is stopped by the
            // activity's onClick, not here.
            playingPosition = position;
            BaseInfo<GroupVoiceInfo> baseInfo = mMsgList.get(position);
            // Only the first VoiceUrl of a message is ever played.
            if (baseInfo.msgObj.vu == null  || baseInfo.msgObj.vu.get(0) == null) {
                return;
            }
            String url = baseInfo.msgObj.vu.get(0).url;
            if (listener != null && !StringUtils.isEmpty(url)) {
                // The icon is remembered only when a URL is actually passed on, so loopImageLevel
                // has nothing to animate otherwise.
                playingView = (ImageView)v;
                listener.onClick(url);
            }
        }
    }

    public void loopImageLevel() {
        if (playingView != null) {
            // The first frame change comes 500 ms after the call; until then the icon stays at
            // level 2.
            AppExecutors.getInstance().mainThread().postDelayed(loopRunnable,500);
        }
    }

    /**
     * Can be called when nothing plays. It removes any pending frame, resets the icon to the
     * resting level and forgets the view and the playing position.
     */
    public void stopLoopImageLevel() {
        AppExecutors.getInstance().mainThread().removeCallbacks(loopRunnable);
        playingPosition = -1;
        playingLevel = 2;
        if (playingView != null) {
            playingView.setImageLevel(playingLevel);
        }
        playingView = null;
    }

    /**
     * Implemented by the activity, which receives the first voice URL of the tapped row.
     */
    interface ItemClickListener {
        void onClick(String url);
    }
}
