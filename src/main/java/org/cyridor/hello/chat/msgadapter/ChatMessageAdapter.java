/*
 * Feeds a RecyclerView of chat messages, choosing per item between a voice row, a text-only row
 * and a picture-and-text row, and plays voice clips from those rows. Tapping a voice row marks its
 * message read in readItems and, given a URL, calls voiceClicked, which stops any current clip and
 * then either treats a repeat tap on the same URL as stop or starts the new clip through
 * VoiceManager. Playback callbacks set and clear the shared fields playingUrl and ivRecordShower.
 * loopRunnable, reposted on the main thread every 500 ms, animates that icon until ivRecordShower
 * is null.
 */
package org.cyridor.hello.chat.msgadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.frank.ffmpeg.util.ScreenUtil;
import com.cyridor.library.StringUtils;
import com.cyridor.library.voice.Player;
import com.cyridor.library.yun.channel.bean.ChannelMsgItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.live.RoundLinerLayout;
import org.cyridor.hello.util.VoiceManager;
import org.cyridor.hello.view.customview.CircleImageView;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_PIC_TEXT = 0;
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_VOICE = 3;
    /**
     * Holds the caller's list by reference, not a copy, so whatever the caller later puts in that
     * list is what gets bound.
     */
    private final List<ChannelMsgItem> mMsgList;
    private final Context context;
    /**
     * Icon of the row whose clip is playing. It is set in onStart and cleared on a repeat tap, on
     * completion or error, or when its holder is rebound to another message; loopRunnable stops
     * reposting itself once this is null.
     */
    private ImageView ivRecordShower;
    private String playingUrl;
    /**
     * Messages whose voice row has been tapped; membership decides whether onBindViewHolder shows
     * the unread dot.
     */
    private final Set<ChannelMsgItem> readItems = new HashSet<>();

    /**
     * Per-second width step in pixels. Example: if 40 dp is 120 px, the step is 120 / 30 = 4 px,
     * and the integer division drops any remainder.
     */
    private int mVoiceWidthMolecular = 0;//每秒语音的像素分子
    /**
     * Cap on the extra width; with the same 120 px it is reached at 30 seconds, since 30 times 4
     * is 120.
     */
    private int mMaxVoiceWidthMolecular = 0; //最大的像素分子

    /**
     * Used to take the first run of digits out of the duration text, so text like 12s yields 12.
     */
    private final Pattern digitPattern = Pattern.compile("\\d+");
    /**
     * Current image level of the playing icon; 2 is the resting level that binding and every stop
     * path restore.
     */
    private int playingLevel = 2;
    //播放时循环切换语音图标的level
    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            if (ivRecordShower != null) {
                // Steps the level from 2 to 0, 0 to 1 and 1 back to 2 on each tick; any other
                // level is left as it is, but the tick still reposts.
                switch (playingLevel) {
                    case 2:
                        playingLevel = 0;
                        ivRecordShower.setImageLevel(playingLevel);
                        break;
                    case 1:
                        playingLevel = 2;
                        ivRecordShower.setImageLevel(playingLevel);
                        break;
                    case 0:
                        playingLevel = 1;
                        ivRecordShower.setImageLevel(playingLevel);
                        break;
                }
                // Reposts only while ivRecordShower is non-null, so clearing that field ends the
                // loop at the next tick even without removeCallbacks.
                AppExecutors.getInstance().mainThread().postDelayed(this, 500);
            }
        }
    };

    public ChatMessageAdapter(Context context, List<ChannelMsgItem> msgItems) {
        this.context = context;
        // A null list is replaced with an empty one so later size and get calls do not hit null.
        if (msgItems == null) {
            mMsgList = new ArrayList<>();
        } else {
            this.mMsgList = msgItems;
        }
        mVoiceWidthMolecular = ScreenUtil.dp2px(context, 40) / 30;
        mMaxVoiceWidthMolecular = ScreenUtil.dp2px(context, 40);
    }

    @Override
    public int getItemViewType(int position) {
        // Defaults to the picture-and-text type, which also covers a null item.
        int type = TYPE_PIC_TEXT;
        if (position == mMsgList.size()) {
            type = TYPE_FOOTER;
        } else {
            ChannelMsgItem item = mMsgList.get(position);
            if (null != item) {
                // A voicePlaceholder other than -1 marks a voice message and takes priority over
                // ownerPic; otherwise an empty ownerPic gives the text-only type.
                if (item.voicePlaceholder != -1) {
                    type = TYPE_VOICE;
                } else if (StringUtils.isEmpty(item.ownerPic)) {
                    type = TYPE_TEXT;
                }
            }
        }
        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_FOOTER) {
            holder = new FooterViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.activity_chat_recycle_view_item_footer, parent, false));
        } else if (viewType == TYPE_VOICE) {
            holder = new VoiceViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.activity_chat_recycle_view_item_pic_voice, parent, false));
        } else if (viewType == TYPE_TEXT) {
            holder = new SimpleViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.activity_chat_recycle_view_item_text, parent, false));
        } else {
            holder = new PicViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.activity_chat_recycle_view_item_pic_text, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        if (position == mMsgList.size()) {
        } else {
            if (holder.getItemViewType() == TYPE_VOICE) {
                VoiceViewHolder h = ((VoiceViewHolder) holder);
                ChannelMsgItem item = mMsgList.get(position);
                if (null != item) {
                    // fansLv strictly between 300 and 400 gets the fan-group stroke color, while
                    // 300 and 400 themselves get the default; the same check repeats for the text
                    // and picture rows.
                    if (item.fansLv > 300 && item.fansLv < 400) {
                        h.mainView.setStrokeColor(context.getResources().getColor(R.color.msg_bac_live_fans_group));
                    } else {
                        h.mainView.setStrokeColor(context.getResources().getColor(R.color.msg_bac_live_default));
                    }
                    h.nickname.setText(item.msg);
                    h.duration.setText(item.duration);
                    // Holders are recycled, so the icon is reset to idle on every bind.
                    // voiceClicked compares the URL with playingUrl to detect a second
                    // tap on the same message.
                    h.iv.setImageResource(R.drawable.voice_level);
                    h.iv.setImageLevel(2);
                    // If this recycled holder owns the animating icon but now shows a clip other
                    // than the playing one, dropping the reference stops loopRunnable from
                    // animating this row and keeps the playback callbacks from resetting it.
                    if (h.iv == ivRecordShower && !TextUtils.equals(item.voiceUrl, playingUrl)) {
                        ivRecordShower = null;
                    }
                    // With no duration the unread dot is hidden and the bubble keeps the 35 dp
                    // base width.
                    if (StringUtils.isEmpty(item.duration)) {
                        h.readMark.setVisibility(View.GONE);
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) h.roundLinerLayout.getLayoutParams();
                        param.width = ScreenUtil.dp2px(context, 35);
                    } else {
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) h.roundLinerLayout.getLayoutParams();
                        // Example with a 4 px step: duration 12s gives 12 times 4 = 48 px, so the
                        // width is 35 dp plus 48 px; 45s would give 180 px, which the min below
                        // caps at 120 px.
                        Matcher m = digitPattern.matcher(item.duration);
                        int w = 0;
                        // No digits leaves w at 0, so the bubble stays at the 35 dp base width.
                        if (m.find()) {
                            w = StringUtils.strToInt(m.group(0), 0) * mVoiceWidthMolecular;
                        }
                        w = Math.min(w, mMaxVoiceWidthMolecular);
                        param.width = (ScreenUtil.dp2px(context, 35) + w);
                        // The read state lives in readItems, which onClick fills per message.
                        if (readItems.contains(item)) {
                            h.readMark.setVisibility(View.GONE);
                        } else {
                            h.readMark.setVisibility(View.VISIBLE);
                        }
                    }


                }
            } else if (holder.getItemViewType() == TYPE_TEXT) {
                SimpleViewHolder s = ((SimpleViewHolder) holder);
                ChannelMsgItem item = mMsgList.get(position);
                if (null != item) {
                    if (item.fansLv > 300 && item.fansLv < 400) {
                        s.mainView.setStrokeColor(context.getResources().getColor(R.color.msg_bac_live_fans_group));
                    } else {
                        s.mainView.setStrokeColor(context.getResources().getColor(R.color.msg_bac_live_default));
                    }
                    s.tv.setText(item.msg);
                }
            } else {
                PicViewHolder p = ((PicViewHolder) holder);
                ChannelMsgItem item = mMsgList.get(position);
                if (null != item) {
                    if (item.fansLv > 300 && item.fansLv < 400) {
                        p.mainView.setStrokeColor(context.getResources().getColor(R.color.msg_bac_live_fans_group));
                    } else {
                        p.mainView.setStrokeColor(context.getResources().getColor(R.color.msg_bac_live_default));
                    }
                    p.tv.setText(item.msg);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mMsgList.size();
    }

    /**
     * Handles a tap on a voice row. If a clip is playing, it resets that icon, stops playback and
     * cancels the animation; a tap on the same URL stops there, while a different URL goes on to
     * play. playingUrl and ivRecordShower are only set in onStart, so until then they can still
     * name the previous clip.
     */
    private void voiceClicked(final String url, final ImageView iconVoice) {
        if (playingUrl != null) {
            if (ivRecordShower != null) {
                ivRecordShower.setImageLevel(2);
            }
            VoiceManager.getInstance().stopPlay();
            AppExecutors.getInstance().mainThread().removeCallbacks(loopRunnable);
            if (url.equals(playingUrl)) {
                ivRecordShower = null;
                playingUrl = null;
                playingLevel = 2;
                return;
            }
            playingLevel = 2;
        }
        VoiceManager.getInstance().playVoice(url, new Player.OnPlayingListener() {
            @Override
            public void onPrepare() {

            }

            @Override
            public void onStart() {
                ivRecordShower = iconVoice;
                playingUrl = url;
                AppExecutors.getInstance().mainThread().postDelayed(loopRunnable, 500);
            }

            @Override
            public void onComplete() {
                if (ivRecordShower != null) {
                    ivRecordShower.setImageLevel(2);
                }
                AppExecutors.getInstance().mainThread().removeCallbacks(loopRunnable);
                VoiceManager.getInstance().setPlaying(false);
                ivRecordShower = null;
                playingUrl = null;
                playingLevel = 2;
            }

            @Override
            public void onError() {
                if (ivRecordShower != null) {
                    ivRecordShower.setImageLevel(2);
                }
                AppExecutors.getInstance().mainThread().removeCallbacks(loopRunnable);
                VoiceManager.getInstance().setPlaying(false);
                ivRecordShower = null;
                playingUrl = null;
                playingLevel = 2;
            }

            @Override
            public void onSystemError(final String errorUrl) {
                VoiceManager.getInstance().setPlaying(false);
                // Captured because this inside the inner Runnable would refer to the Runnable, not
                // the listener.
                final Player.OnPlayingListener self = this;
                AppExecutors.getInstance().networkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        VoiceManager.getInstance().localPlay(errorUrl, self);
                    }
                });
            }
        });
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        ImageView tv;
        View mView;
        RoundLinerLayout mainView;

        FooterViewHolder(View v) {
            super(v);
            mView = v;
            tv = itemView.findViewById(R.id.recycle_footer_content);
            mainView = itemView.findViewById(R.id.rl_main);
        }
    }

    class SimpleViewHolder extends RecyclerView.ViewHolder {
        TextView tv;
        View mView;
        RoundLinerLayout mainView;

        SimpleViewHolder(View v) {
            super(v);
            mView = v;
            tv = itemView.findViewById(R.id.recycle_content);
            mainView = itemView.findViewById(R.id.rl_main);
        }
    }

    class PicViewHolder extends RecyclerView.ViewHolder {
        TextView tv;
        RoundLinerLayout mainView;
        View mView;

        PicViewHolder(View v) {
            super(v);
            mView = v;
            tv = itemView.findViewById(R.id.recycle_content);
            mainView = itemView.findViewById(R.id.rl_main);
        }
    }

    class VoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nickname;
        RoundLinerLayout roundLinerLayout;
        RoundLinerLayout mainView;
        ImageView iv;
        TextView duration;
        View mView;
        CircleImageView readMark;

        VoiceViewHolder(View v) {
            super(v);
            mView = v;
            nickname = itemView.findViewById(R.id.recycle_voice_nickname);
            roundLinerLayout = itemView.findViewById(R.id.recycle_voice_wrapper_layout);
            mainView = itemView.findViewById(R.id.rl_main);
            iv = itemView.findViewById(R.id.recycle_voice_voice);
            duration = itemView.findViewById(R.id.recycle_voice_duration);
            readMark = itemView.findViewById(R.id.iv_read_mark);
            // Only the bubble wrapper is clickable, and onClick checks its id before acting.
            roundLinerLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.recycle_voice_wrapper_layout) {
                // The position is checked against the list size so a tap during a layout change
                // cannot index outside mMsgList.
                int adapterposition = getLayoutPosition();
                if (adapterposition >= 0 && adapterposition < mMsgList.size()) {
                    // The dot is hidden at once, and the item is recorded in readItems so the next
                    // bind of this message keeps it hidden.
                    readMark.setVisibility(View.GONE);
                    readItems.add(mMsgList.get(adapterposition));
                    String voiceUrl = mMsgList.get(adapterposition).voiceUrl;
                    // An empty URL still marks the message read but starts no playback.
                    if (!TextUtils.isEmpty(voiceUrl)) {
                        voiceClicked(voiceUrl, iv);
                    }
                }
            }
        }
    }
}
