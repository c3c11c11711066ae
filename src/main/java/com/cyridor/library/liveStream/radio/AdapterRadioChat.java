/*
 * Binds a list of voice messages to a chat list, showing each as a text row, voice row, tip row or
 * error placeholder, picked from which fields are filled. One click handler serves every row:
 * likes and detail taps go to the registered item listener, and tapping content starts playback
 * through that listener or stops it through VoiceManager. The row in use is marked by its
 * currUsing flag, tracked by currPosition and by needResetVoice under a lock, and
 * notifyDataSetChanged redraws the highlight. While a voice row plays, a main-thread runnable
 * cycles its level icon every 500 ms until stopLoopImageLevel cancels it.
 */
package com.cyridor.library.liveStream.radio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.yun.channel.bean.VoiceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.util.VoiceManager;
import org.cyridor.hello.view.customview.CircleImageView;
import org.cyridor.hello.view.customview.ImageTextButton;

public class AdapterRadioChat extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * View types; getItemViewType never returns TYPE_MYSELF, and onCreateViewHolder routes it to
     * the error layout like TYPE_ERROR.
     */
    private static final int TYPE_ERROR = -1;
    private static final int TYPE_MYSELF = 0;
    private static final int TYPE_OTHER_VOICE = 1;
    private static final int TYPE_OTHER_TEXT = 2;
    private static final int TYPE_TIP = 3;

    /**
     * Background of the in-use row, and fill colour of voice bubbles.
     */
    private static final int PLAYING_COLOR = Color.parseColor("#33FFFFFF");
    private static final int OTHER_COLOR = Color.parseColor("#FFFFE88E");
    /**
     * Corner radius handed to GradientDrawable.setCornerRadius, in pixels.
     */
    private static final float RADIUS = 20;

    /**
     * Voice bubble whose level icon is animated; null when nothing animates or when a text row was
     * tapped.
     */
    private ImageView playingView = null;
    /**
     * Row currently playing, or -1 for none; a second tap on this row stops playback.
     */
    private int playingPosition=-1;
    /**
     * Animation level, advancing 0 to 1 to 2 and back to 0; 2 is also the resting level set on
     * bind and on stop.
     */
    private int playingLevel=2;

    /**
     * Minimum gap in milliseconds between two accepted content taps.
     */
    private static final int TIME_BREAK=1000;
    /**
     * Last row liked, so repeated like taps on one row send one onLike until stopLoopImageLevel
     * resets it to -1.
     */
    private int previousLikePosition=-1;
    /**
     * Row and time of the last accepted content tap, used by the repeat and debounce checks in
     * onClick.
     */
    private int previousVoicePosition=-1;
    private long previousVoiceTime=-1;

    /**
     * Row whose currUsing flag was last set, either seen while binding or set by a play tap;
     * onClick clears that row's flag before marking a new one.
     */
    private int currPosition;
    private final List<VoiceInfo> audioChatBeanList;
    private final Context context;

    /**
     * Message marked in use by the last play tap, kept so stopLoopImageLevel can clear its flag;
     * guarded by lock.
     */
    private VoiceInfo needResetVoice;
    private final Object lock=new Object();


    /**
     * The list is held by reference, so a caller that changes it must notify the adapter.
     */
    public AdapterRadioChat(List<VoiceInfo> audioChatBeanList, Context context) {
        this.audioChatBeanList = audioChatBeanList;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries and entries with an empty ID get the error type. Otherwise text wins over
        // voice and voice over tip text, so a message with both text and voice shows as a text
        // row.
        VoiceInfo bean = audioChatBeanList.get(position);
        if (bean!=null && !StringUtils.isEmpty(bean.ID)) {
            if (!StringUtils.isEmpty(bean.text)) {
                return TYPE_OTHER_TEXT;
            } else if (!StringUtils.isEmpty(bean.voice)) {
                return TYPE_OTHER_VOICE;
            } else if (!StringUtils.isEmpty(bean.specialTipTextForRecycle)) {
                return TYPE_TIP;
            }
        }
        return TYPE_ERROR;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unknown and error types inflate the placeholder layout, so a holder is returned for
        // every type.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_OTHER_TEXT:
                holder = new TextViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.radio_other_text_item, parent, false));
                break;
            case TYPE_TIP:
                holder = new TipViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.radio_tip_item,parent,false));
                break;
            case TYPE_OTHER_VOICE:
                holder = new VoiceViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.radio_other_voice_item, parent, false));
                break;
            case TYPE_ERROR:
            case TYPE_MYSELF:
            default:
                holder = new ErrorViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_error, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A null message leaves the recycled holder showing whatever it last bound.
        VoiceInfo audioChatBean = audioChatBeanList.get(position);
        if (audioChatBean == null) {
            return;
        }

        // The type comes from the holder, which matches the cast below because onCreateViewHolder
        // built it for that type.
        int type = holder.getItemViewType();
        switch (type) {
            case TYPE_ERROR:
            case TYPE_MYSELF:
                break;
            case TYPE_OTHER_TEXT:
                TextViewHolder textViewHolder = (TextViewHolder) holder;
                ImageLoaderUtils.loadImageView(context,audioChatBean.sh,textViewHolder.iconIvText);
                // The fromHtml overload with a mode flag exists from Android N; older versions use
                // the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textViewHolder.contentIvText.setText(Html.fromHtml(audioChatBean.text,Html.FROM_HTML_MODE_COMPACT));
                }else {
                    textViewHolder.contentIvText.setText(Html.fromHtml(audioChatBean.text));
                }
                // The position is stored as a tag so the shared onClick can find the message.
                textViewHolder.contentIvText.setTag(position);
                textViewHolder.contentIvText.setOnClickListener(this);

                // The stamp is treated as seconds and the long literal keeps the product in long
                // arithmetic, e.g. 1700000000 becomes 1700000000000 ms before formatting as
                // HH:mm:ss.
                long receiveTime = audioChatBean.receiveTimeStamp*1000L;
                String format = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE).format(new Date(receiveTime));
                textViewHolder.nameTvText.setText(audioChatBean.sn+"  "+format);

                // Only the in-use row, and only when a listener is set, gets the like button,
                // highlight and detail button; every other row has them cleared, because recycled
                // views would otherwise keep another row's state.
                if (audioChatBean.currUsing && listener != null) {
                    textViewHolder.likeIvText.setTag(position);
                    textViewHolder.likeIvText.setOnClickListener(this);
                    textViewHolder.likeIvText.setImageDrawable(context.getResources().getDrawable(R.drawable.radio_zan_white));
                    textViewHolder.mView.setBackgroundColor(PLAYING_COLOR);


                    // The detail button appears only when the message carries a radioUrl.
                    if (!StringUtils.isEmpty(audioChatBean.radioUrl)) {
                        textViewHolder.shareIvText.setTag(position);
                        textViewHolder.shareIvText.setIcon(R.drawable.detail);
                        textViewHolder.shareIvText.setButtonText("查看详情");
                        textViewHolder.shareIvText.setOnClickListener(this);
                    }else {
                        textViewHolder.shareIvText.setIcon(null);
                        textViewHolder.shareIvText.setButtonText("");
                        textViewHolder.shareIvText.setOnClickListener(null);
                    }

                    // Binding the in-use row records its position so a later play tap can clear
                    // its flag.
                    this.currPosition = position;
                } else {
                    textViewHolder.likeIvText.setImageDrawable(null);
                    textViewHolder.likeIvText.setOnClickListener(null);
                    textViewHolder.shareIvText.setIcon(null);
                    textViewHolder.shareIvText.setButtonText("");
                    textViewHolder.shareIvText.setOnClickListener(null);
                    textViewHolder.mView.setBackgroundColor(Color.TRANSPARENT);
                }


                break;
            case TYPE_TIP:
                TipViewHolder tipViewHolder = (TipViewHolder) holder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tipViewHolder.radioTipTv.setText(Html.fromHtml(audioChatBean.specialTipTextForRecycle,Html.FROM_HTML_MODE_COMPACT));
                }else{
                    tipViewHolder.radioTipTv.setText(Html.fromHtml(audioChatBean.specialTipTextForRecycle));
                }
                break;
            case TYPE_OTHER_VOICE:
                VoiceViewHolder voiceViewHolder = (VoiceViewHolder) holder;
                ImageLoaderUtils.loadImageView(context,audioChatBean.sh,voiceViewHolder.iconIvVoice);
                voiceViewHolder.contentIvVoice.setTag(position);
                // Each bind resets the icon to resting level 2, so a recycled bubble does not keep
                // an animation frame.
                voiceViewHolder.contentIvVoice.setImageResource(R.drawable.voice_level);
                voiceViewHolder.contentIvVoice.setImageLevel(2);
                voiceViewHolder.contentIvVoice.setOnClickListener(this);

                // The bubble's background is cast to GradientDrawable; its colour and radius are
                // set again on each bind.
                GradientDrawable drawable = (GradientDrawable) voiceViewHolder.contentIvVoice.getBackground();
                drawable.setColor(OTHER_COLOR);
                drawable.setCornerRadius(RADIUS);

                long receiveTimeOther = audioChatBean.receiveTimeStamp*1000L;
                String formatOther = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE).format(new Date(receiveTimeOther));
                voiceViewHolder.nameTvVoice.setText(audioChatBean.sn+"  "+formatOther);

                // Same in-use handling as text rows.
                if (audioChatBean.currUsing && listener != null) {
                    voiceViewHolder.likeIvVoice.setTag(position);
                    voiceViewHolder.likeIvVoice.setOnClickListener(this);
                    voiceViewHolder.likeIvVoice.setImageDrawable(context.getResources().getDrawable(R.drawable.radio_zan_white));
                    voiceViewHolder.mView.setBackgroundColor(PLAYING_COLOR);

                    if (!StringUtils.isEmpty(audioChatBean.radioUrl)) {
                        voiceViewHolder.shareIvVoice.setTag(position);
                        voiceViewHolder.shareIvVoice.setIcon(R.drawable.detail);
                        voiceViewHolder.shareIvVoice.setButtonText("查看详情");
                        voiceViewHolder.shareIvVoice.setOnClickListener(this);
                    }else {
                        voiceViewHolder.shareIvVoice.setIcon(null);
                        voiceViewHolder.shareIvVoice.setButtonText("");
                        voiceViewHolder.shareIvVoice.setOnClickListener(null);
                    }
                    this.currPosition = position;
                } else {
                    voiceViewHolder.likeIvVoice.setImageDrawable(null);
                    voiceViewHolder.likeIvVoice.setOnClickListener(null);
                    voiceViewHolder.mView.setBackgroundColor(Color.TRANSPARENT);
                    voiceViewHolder.shareIvVoice.setIcon(null);
                    voiceViewHolder.shareIvVoice.setButtonText("");
                    voiceViewHolder.shareIvVoice.setOnClickListener(null);
                }


                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return audioChatBeanList.size();
    }


    /**
     * Placeholder row for error-type messages; nothing is bound to it.
     */
    class ErrorViewHolder extends RecyclerView.ViewHolder {
        View mView;

        public ErrorViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
        }
    }



    /**
     * Looks up the text row's avatar, name line, HTML content, detail button and like button once
     * per inflated view.
     */
    class TextViewHolder extends RecyclerView.ViewHolder {
        View mView;
        CircleImageView iconIvText;
        TextView nameTvText;
        TextView contentIvText;
        ImageTextButton shareIvText;
        ImageView likeIvText;

        public TextViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
            iconIvText = (CircleImageView) itemView.findViewById(R.id.radio_item_text_icon_iv);
            nameTvText = (TextView) itemView.findViewById(R.id.radio_item_text_nick_tv);
            contentIvText = (TextView) itemView.findViewById(R.id.radio_item_text_content_tv);
            shareIvText = (ImageTextButton) itemView.findViewById(R.id.radio_item_text_share_iv);
            likeIvText = (ImageView) itemView.findViewById(R.id.radio_item_text_like_iv);
        }
    }

    /**
     * Tip row with a single HTML text line.
     */
    class TipViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView radioTipTv;

        public TipViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
            radioTipTv = (TextView) itemView.findViewById(R.id.radio_tip_tv);
        }
    }


    /**
     * Voice row; contentIvVoice is the bubble whose image level animates during playback.
     */
    class VoiceViewHolder extends RecyclerView.ViewHolder {
        View mView;
        CircleImageView iconIvVoice;
        TextView nameTvVoice;
        ImageView contentIvVoice;
        ImageTextButton shareIvVoice;
        ImageView likeIvVoice;

        VoiceViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
            iconIvVoice = (CircleImageView) itemView.findViewById(R.id.radio_item_voice_icon_iv);
            nameTvVoice = (TextView) itemView.findViewById(R.id.radio_item_voice_nick_tv);
            contentIvVoice = (ImageView) itemView.findViewById(R.id.radio_item_voice_content_iv);
            shareIvVoice = (ImageTextButton) itemView.findViewById(R.id.radio_item_voice_share_iv);
            likeIvVoice = (ImageView) itemView.findViewById(R.id.radio_item_voice_like_iv);
        }
    }

    @Override
    public void onClick(View view) {

        // Every clickable view carries its row position as an Integer tag set while binding; a tag
        // outside the list, such as a stale position after the list shrank, is ignored.
        int position = (int) view.getTag();
        if (position<0 ||position>getItemCount()-1){
            return;
        }

        VoiceInfo audioChatBean = audioChatBeanList.get(position);

        switch (view.getId()){
            case R.id.radio_item_voice_like_iv:
            case R.id.radio_item_text_like_iv:
                // Liking row 4 twice sends one onLike, while liking 4, then 5, then 4 sends three.
                if (position!=previousLikePosition) {
                    previousLikePosition = position;
                    ImageView imageView = (ImageView) view;
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.radio_zan_red));
                    listener.onLike(audioChatBean.ID, audioChatBean.msgID);
                }
                break;
            case R.id.radio_item_voice_share_iv:
            case R.id.radio_item_text_share_iv:
                // A detail tap reaches the listener only when the message has a radioUrl and a
                // listener is set.
                if (!StringUtils.isEmpty(audioChatBean.radioUrl)) {
                    if (listener!=null){
                        listener.onLoad(audioChatBean.radioUrl);
                    }
                }
                break;

            case R.id.radio_item_voice_content_iv:
            case R.id.radio_item_text_content_tv:

                // Ignores a repeat tap on the same row unless that row is playing, in which case
                // the tap stops it. A tap within TIME_BREAK of the last accepted one is also dropped.
                if (position==previousVoicePosition && playingPosition!=position){
                    return;
                }else {
                    // For example, a tap 600 ms after the last accepted one is dropped, and one
                    // 1200 ms after is accepted.
                    if (System.currentTimeMillis()-previousVoiceTime<TIME_BREAK){
                        return;
                    }else {
                        previousVoicePosition = position;
                        previousVoiceTime=System.currentTimeMillis();
                    }
                }

                // Any running animation is cancelled and the previous in-use message cleared
                // before the tap is handled.
                stopLoopImageLevel();


                // Tapping the playing row stops VoiceManager. Tapping another row makes it
                // playingPosition even when it has no voice or no listener is set, in which case
                // nothing plays.
                if (playingPosition==position){
                    //点击当前同一个停止
                    playingPosition = -1;
                    VoiceManager.getInstance().stopPlay();
                }else {
                    playingPosition = position;
                    VoiceInfo voiceInfo = audioChatBeanList.get(position);
                    if (voiceInfo!=null && !StringUtils.isEmpty(voiceInfo.voice)){
                        if (listener!=null) {
                            String speakingFile = voiceInfo.voice;

                            // Only a voice bubble is kept for animation; a text row plays with no
                            // animated icon.
                            if (view.getId()==R.id.radio_item_voice_content_iv) {
                                playingView = (ImageView) view;
                            }else {
                                playingView = null;
                            }

                            // Playback is left to the listener; the adapter only tracks which row
                            // is in use.
                            listener.onPlay(speakingFile);
                            // The old flag is cleared only while currPosition is still inside the
                            // list. For example, if it is 5 after the list shrank to 3 rows, only
                            // the tapped row is marked.
                            if (currPosition >= 0 && currPosition < audioChatBeanList.size()) {
                                audioChatBeanList.get(currPosition).currUsing = false;
                            }
                                audioChatBean.currUsing = true;
                                currPosition = position;


                                // needResetVoice is swapped under lock because stopLoopImageLevel
                                // clears it under the same lock; the previous holder's flag is
                                // cleared first.
                                synchronized (lock){
                                    if (needResetVoice!=null){
                                        needResetVoice.currUsing=false;
                                        needResetVoice=null;
                                    }
                                    needResetVoice = audioChatBean;
                                }

                                // Redraws every row so the old highlight goes and the tapped row
                                // is highlighted.
                                notifyDataSetChanged();
                        }
                    }
                }

                break;
            default:
                break;
        }
    }


    /**
     * Callbacks through which the adapter hands row actions to its host: opening a detail URL,
     * playing a voice file and liking a message by ID and msgID; this adapter never calls onShare.
     */
    public interface OnItemClickListener {
        void onLoad(String loadUrl);
        void onShare();
        void onPlay(String voiceUrl);
        void onLike(String id,String msgId);
    }

    /**
     * Null until set; with no listener, rows show no like or detail button and content taps play
     * nothing.
     */
    private OnItemClickListener listener;
    public void setOnClickListener(OnItemClickListener listener){
        this.listener = listener;
    }


    /**
     * Each run moves the level one step, sending any out-of-range value to 0, and reposts itself
     * after 500 ms while playingView is set; once playingView is null it stops reposting.
     */
    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            if (playingView!=null){
                switch (playingLevel){
                    case 0:
                        playingLevel=1;
                        playingView.setImageLevel(playingLevel);
                        break;
                    case 1:
                        playingLevel=2;
                        playingView.setImageLevel(playingLevel);
                        break;
                    case 2:
                        playingLevel=0;
                        playingView.setImageLevel(playingLevel);
                        break;
                    default:
                        playingLevel=0;
                        playingView.setImageLevel(playingLevel);
                }
                AppExecutors.getInstance().mainThread().postDelayed(this,500);
            }
        }
    };


    /**
     * Starts the animation 500 ms later when a voice bubble was tapped; for a text row playingView
     * is null and nothing is posted.
     */
    public void loopImageLevel(){
        if (playingView!=null){
            AppExecutors.getInstance().mainThread().postDelayed(loopRunnable,500);
        }

    }

    /**
     * Resets the like guard, removes every pending animation post, returns the bubble to level 2
     * and forgets it, then clears the flag set by the last play tap; onClick calls this before
     * each accepted content tap.
     */
    public void stopLoopImageLevel(){
        previousLikePosition=-1;
        AppExecutors.getInstance().mainThread().removeCallbacks(loopRunnable);
        playingLevel=2;
        if (playingView!=null){
            playingView.setImageLevel(playingLevel);
        }
        playingView=null;
        synchronized (lock){
            if (needResetVoice!=null){
                needResetVoice.currUsing=false;
                needResetVoice=null;
            }
        }
    }

    /**
     * Finds the message by equals and returns its index, or -1 when it is absent or the list is
     * empty.
     */
    public int getPosition(VoiceInfo audioChatBean){
        if (!audioChatBeanList.isEmpty()){
            return audioChatBeanList.indexOf(audioChatBean);
        }
        return -1;
    }


}
