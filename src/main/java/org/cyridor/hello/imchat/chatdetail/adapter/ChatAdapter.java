/*
 * Binds a chat's message list to a RecyclerView, choosing a row layout for each message from its
 * msgType and from whether the sender is the logged-in account. getItemViewType and
 * onCreateViewHolder pick the layout, and onBindViewHolder fills it. The attach and detach
 * callbacks restart or stop send-progress spinners and voice animations as rows scroll. Voice
 * playback state lives in preAudio and currAudio, which handleVoice updates and bind reads to
 * start or stop each row's animation. Group-invitation rows parse their content once into a cached
 * Converter and hand agree or decline work to a network thread.
 */
package org.cyridor.hello.imchat.chatdetail.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.net.socket.Instruction;
import com.cyridor.library.yun.net.socket.status.CmdInstructionHandler;
import com.cyridor.library.yun.net.socket.status.MsgArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.imchat.chatdetail.util.ImageUtils;
import org.cyridor.hello.imchat.chatdetail.widget.MediaManager;
import org.cyridor.hello.imchat.database.database.ImManager;
import org.cyridor.hello.imchat.database.entity.MessageEntity;
import org.cyridor.hello.imchat.database.entity.PartialField;
import org.cyridor.hello.imchat.relationship.FriendDetailActivity;
import org.cyridor.hello.util.TimeUtils;
import org.cyridor.hello.view.customview.ProgressImageView;
import org.cyridor.hello.view.customview.RoundedImageView.JMRoundedImageView;

/**
 * Keeps no copy of the messages: data, userMap and the alias map are held by reference, so a
 * caller's later changes show only once a notify method causes rows to rebind.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for a placeholder entity whose msgType is -1; that row shows the load-more footer
     * instead of a message.
     */
    private static final int TYPE_LOADING = -1;
    /**
     * Age in milliseconds after which a message still in the sending status is shown as failed by
     * setStatus: 60 * 1000 = 60,000.
     */
    private static final long TIME_OUT = 60 * 1000L;

    /**
     * Used for msgType 0, for entities with no sender, and as the fallback for any msgType that
     * getItemViewType does not match.
     */
    private static final int TYPE_SYSTEM = 0;

    /**
     * Each message kind has a send and a receive type; the send one is picked when the sender
     * equals the current account ID.
     */
    private static final int TYPE_SEND_TEXT = 1;
    private static final int TYPE_RECEIVE_TEXT = 2;

    private static final int TYPE_SEND_IMAGE = 3;
    private static final int TYPE_RECEIVE_IMAGE = 4;

    private static final int TYPE_SEND_VIDEO = 5;
    private static final int TYPE_RECEIVE_VIDEO = 6;

    private static final int TYPE_SEND_FILE = 7;
    private static final int TYPE_RECEIVE_FILE = 8;

    private static final int TYPE_SEND_AUDIO = 9;
    private static final int TYPE_RECEIVE_AUDIO = 10;

    private static final int TYPE_SEND_LOCATION = 11;
    private static final int TYPE_RECEIVE_LOCATION = 12;

    /**
     * Invitations have only a receive type, chosen for msgType 7 whatever the sender is.
     */
    private static final int TYPE_RECEIVE_GROUP_INVITATION = 13;

    private final Context context;

    private final List<MessageEntity> data;

    /**
     * Read by the loading footer: true shows the spinner and loading text, false hides the row.
     * isLoading changes it only while hasMore is true.
     */
    private final AtomicBoolean needLoading = new AtomicBoolean(false);
    /**
     * Starts true; once false, the footer shows the no-more-data text instead of the spinner.
     */
    private final AtomicBoolean hasMore = new AtomicBoolean(true);
    /**
     * Set for the span of handleVoice, so an overlapping call returns at once instead of
     * reshuffling preAudio and currAudio mid-update.
     */
    private final AtomicBoolean isHandling = new AtomicBoolean(false);
    /**
     * Parsed invitation content keyed by message mid, filled by getItemViewType or
     * onBindViewHolder so each message's content is parsed once.
     */
    private final Map<String, Converter> converterMap = new HashMap<>();

    /**
     * Compared with equals against row entities on bind; a match with a running animation stops it
     * and clears this field.
     */
    private MessageEntity preAudio;// 上一条语音消息
    /**
     * Entity whose clip is playing, or null; a row whose entity equals it keeps its animation
     * running on bind and attach.
     */
    private MessageEntity currAudio;// 当前语音消息

    /**
     * Looked up by sender ID on bind; a missing entry skips the avatar and nickname steps for that
     * row.
     */
    private final Map<String, PartialField.User> userMap;// 用户（包括本人、朋友、群成员）

    /**
     * Per-contact alias whose groupNick, when not empty, replaces the user name shown in group
     * chats.
     */
    private final ConcurrentHashMap<String, PartialField.Alias> mUserAlias;

    /**
     * Decides whether nicknames can show and which values gotoFriendDetail passes for the profile
     * screen.
     */
    private final boolean isGroup;



    /**
     * Optional; each use checks it for null first, so without a listener image taps and
     * playback-end refreshes do nothing.
     */
    private ChatAdapterListener mChatAdapterListener;

    /**
     * Pixel width added per second of voice clip, read once from a dimension resource and
     * truncated to int.
     */
    private final int perSecondLength;

    /**
     * Second switch for group nicknames; it has effect only when isGroup is true.
     */
    private boolean isShowName;
    /**
     * Stores every argument by reference; the caller owns the list and maps and must notify the
     * adapter after changing them.
     */
    public ChatAdapter(Context context,
                       List<MessageEntity> data,
                       Map<String, PartialField.User> userMap,
                       ConcurrentHashMap<String, PartialField.Alias> userAlias,
                       boolean isGroup,
                       boolean isShowName){
        this.context = context;
        this.data = data;
        this.userMap = userMap;
        this.mUserAlias = userAlias;
        this.isGroup = isGroup;
        this.isShowName = isShowName;

        perSecondLength = (int) context.getResources().getDimension(R.dimen.length_per_second);

    }

    /**
     * Only stores the flag; visible rows pick it up through setName the next time they are
     * rebound.
     */
    public void setShowName(boolean isShowName){
        this.isShowName = isShowName;
    }

    /**
     * Receives image-open requests and the row position to refresh when a voice clip finishes.
     */
    public void setChatAdapterListener(ChatAdapterListener chatAdapterListener) {
        this.mChatAdapterListener = chatAdapterListener;
    }

    /**
     * Ignored once hasMore is false, so a late call after the last page cannot bring the spinner
     * back. The footer reads the flag on its next bind or attach.
     */
    public void isLoading(boolean isLoading){
        if (hasMore.get()){
            needLoading.set(isLoading);
        }
    }

    /**
     * Setting false makes the next footer bind show the no-more-data text, and it also freezes
     * needLoading at its current value.
     */
    public void setHasMore(boolean hasMore){
        this.hasMore.set(hasMore);
    }

    /**
     * Runs when a row comes back on screen and restarts what detach stopped: the spinner for
     * messages still sending and the animation for the clip now playing.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        // The layout position can be -1 or stale while the list changes; such positions are
        // skipped so data.get cannot throw.
        if (position < 0 || position >= data.size()){
            return;
        }
        switch (holder.getItemViewType()){
            case TYPE_LOADING:
                LoadingHolder loadingHolder = (LoadingHolder) holder;
                loadingHolder.setFooter();
                break;
            case TYPE_SYSTEM:
                break;
            case TYPE_SEND_TEXT:
                SendTextHolder sendTextHolder = (SendTextHolder) holder;
                MessageEntity textEntity = data.get(position);
                if (textEntity != null){
                    setStatus(textEntity, sendTextHolder.ivProgress);
                }
                break;
            case TYPE_RECEIVE_TEXT:
                break;
            case TYPE_SEND_IMAGE:
            case TYPE_SEND_VIDEO:
                SendImageVideoHolder sendImageVideoHolder = (SendImageVideoHolder) holder;
                MessageEntity imageVideoEntity = data.get(position);
                if (imageVideoEntity != null){
                    setStatus(imageVideoEntity, sendImageVideoHolder.ivProgress);
                }
                break;
            case TYPE_RECEIVE_IMAGE:
            case TYPE_RECEIVE_VIDEO:
                break;
            case TYPE_SEND_FILE:
                break;
            case TYPE_RECEIVE_FILE:
                break;
            case TYPE_SEND_AUDIO:
                SendAudioHolder sendAudioHolder = (SendAudioHolder)holder;
                MessageEntity audioEntity = data.get(position);
                if (audioEntity != null){
                    setStatus(audioEntity, sendAudioHolder.ivProgress);
                    // Only the row whose entity equals currAudio animates; the other voice rows
                    // keep their still background.
                    if (audioEntity.equals(currAudio)){
                        AnimationDrawable animation = (AnimationDrawable) sendAudioHolder.ivVoice.getBackground();
                        if (!animation.isRunning()){
                            animation.start();
                        }
                    }
                }
                break;
            case TYPE_RECEIVE_AUDIO:
                break;
            case TYPE_SEND_LOCATION:
                break;
            case TYPE_RECEIVE_LOCATION:
                break;
            case TYPE_RECEIVE_GROUP_INVITATION:
                break;
        }
    }

    /**
     * Stops spinners and animations on views leaving the screen and resets the loading footer to
     * hidden with the no-more text gone.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        switch (holder.getItemViewType()){
            case TYPE_LOADING:
                LoadingHolder loadingHolder = (LoadingHolder) holder;
                loadingHolder.loadProgress.stopLoad();
                loadingHolder.noMoreTv.setVisibility(View.GONE);
                loadingHolder.mView.setVisibility(View.INVISIBLE);
                break;
            case TYPE_SYSTEM:
                break;
            case TYPE_SEND_TEXT:
                SendTextHolder sendTextHolder = (SendTextHolder) holder;
                sendTextHolder.ivProgress.stopLoad();
                break;
            case TYPE_RECEIVE_TEXT:
                break;
            case TYPE_SEND_IMAGE:
            case TYPE_SEND_VIDEO:
                SendImageVideoHolder sendImageVideoHolder = (SendImageVideoHolder) holder;
                sendImageVideoHolder.ivProgress.stopLoad();
                break;
            case TYPE_RECEIVE_IMAGE:
            case TYPE_RECEIVE_VIDEO:
                break;
            case TYPE_SEND_FILE:
                break;
            case TYPE_RECEIVE_FILE:
                break;
            case TYPE_SEND_AUDIO:
                SendAudioHolder sendAudioHolder = (SendAudioHolder)holder;
                sendAudioHolder.ivProgress.stopLoad();
                // Position is checked only here, since stopping the spinner above needs no entity.
                int position = holder.getLayoutPosition();
                if (position < 0 || position >= data.size()){
                    return;
                }
                MessageEntity audioEntity = data.get(position);
                // Stops the animation for both the playing clip and the clip that just ended,
                // since either row may still be animating when it leaves the screen.
                if (audioEntity != null && (audioEntity.equals(currAudio) || audioEntity.equals(preAudio))){
                    AnimationDrawable animation = (AnimationDrawable) sendAudioHolder.ivVoice.getBackground();
                    if (animation.isRunning()){
                        animation.stop();
                    }
                }
                break;
            case TYPE_RECEIVE_AUDIO:
                break;
            case TYPE_SEND_LOCATION:
                break;
            case TYPE_RECEIVE_LOCATION:
                break;
            case TYPE_RECEIVE_GROUP_INVITATION:
                break;
        }
    }

    /**
     * Opens the sender's profile for the tapped row; group chats pass 4 and the receiver ID, other
     * chats pass 3 and null. Out-of-range positions do nothing.
     */
    private void gotoFriendDetail(int position){
        if (position >= 0 && position < data.size()){
            MessageEntity entity = data.get(position);
            FriendDetailActivity.start(context, entity.sender, isGroup ? 4 : 3, isGroup ? entity.receiver : null, true);
        }
    }

    /**
     * Toggles playback for a voice row. Example: nothing playing, tap row A: preAudio null,
     * currAudio A, A redraws and its clip starts. Tap A again: preAudio A equals currAudio A, so
     * currAudio is cleared and the player reset; only A redraws and bind stops its animation. Tap
     * B while A plays: preAudio A, currAudio B, both rows redraw and B's clip starts.
     */
    private void handleVoice(int position, boolean isLocal) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        // compareAndSet lets one caller in; the flag is cleared at the end, so it blocks
        // overlapping calls, not later taps.
        if (!isHandling.compareAndSet(false, true)){
            return;
        }
        // The old clip moves into preAudio before the new one is read so the rebind can stop the
        // old row's animation.
        preAudio = currAudio;
        currAudio = data.get(position);

        if (currAudio != null){
            // A second tap on the playing row means stop: clearing currAudio makes currIndex -1,
            // so no new playback starts below.
            if (currAudio.equals(preAudio)){
                currAudio = null;
                if (MediaManager.isStart()){
                    MediaManager.reset();
                }
            }
        }

        // Indices are found again by equals rather than reusing position, because preAudio may sit
        // on another row; -1 means absent.
        int preIndex = preAudio == null ? -1 : data.indexOf(preAudio);
        int currIndex = currAudio == null ? -1 : data.indexOf(currAudio);

        if (preIndex >= 0) {
            notifyItemChanged(preIndex);
        }
        if (currIndex >= 0) {
            notifyItemChanged(currIndex);
            // Sent clips play from the local path and received ones from url, as chosen by the
            // isLocal flag from the holder.
            MediaManager.playSound(context, isLocal ? currAudio.path : currAudio.url, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // On completion the player is released and the finished clip moves into
                    // preAudio so its rebind stops the animation; the redraw is requested through
                    // the listener instead of notifyItemChanged.
                    MediaManager.release();
                    int pIndex = currAudio == null ? -1 : data.indexOf(currAudio);
                    preAudio = currAudio;
                    currAudio = null;
                    if(pIndex >= 0 && null != mChatAdapterListener){
                        mChatAdapterListener.notifyChange(pIndex);
                    }
                }
            });
        }
        // Reached on every path that took the guard; both early returns happen before it is taken
        // or when it was not taken.
        isHandling.set(false);
    }

    /**
     * Maps each view type to a layout; images and videos share one holder per direction. Any type
     * not listed, including the location types, gets the system layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            return new LoadingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_load_item, parent, false));
        }

        if (viewType == TYPE_SEND_TEXT){
            return new SendTextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_im_chat_item_text_send, parent, false));
        }

        if (viewType == TYPE_RECEIVE_TEXT){
            return new ReceiveTextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_im_chat_item_text_receive, parent, false));
        }

        if (viewType == TYPE_SEND_IMAGE){
            return new SendImageVideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_im_chat_item_image_video_send, parent, false));
        }

        if (viewType == TYPE_RECEIVE_IMAGE){
            return new ReceiveImageVideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_im_chat_item_image_video_receive, parent, false));
        }

        if (viewType == TYPE_SEND_VIDEO){
            return new SendImageVideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_im_chat_item_image_video_send, parent, false));
        }

        if (viewType == TYPE_RECEIVE_VIDEO){
            return new ReceiveImageVideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_im_chat_item_image_video_receive, parent, false));
        }

        if (viewType == TYPE_SEND_FILE){
            return new SendFileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_im_chat_item_file_send, parent, false));
        }

        if (viewType == TYPE_RECEIVE_FILE){
            return new ReceiveFileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_im_chat_item_file_receive, parent, false));
        }

        if (viewType == TYPE_SEND_AUDIO){
            return new SendAudioHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_im_chat_item_audio_send, parent, false));
        }

        if (viewType == TYPE_RECEIVE_AUDIO){
            return new ReceiveAudioHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_im_chat_item_audio_receive, parent, false));
        }

        if (viewType == TYPE_RECEIVE_GROUP_INVITATION){
            return new ReceiveInvitationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_im_chat_item_group_invitation_receive, parent, false));
        }

        return new SystemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_im_chat_item_system, parent, false));
    }

    /**
     * Shows the nickname only when isGroup and isShowName are both true, preferring a non-empty
     * alias groupNick over name; otherwise it hides the view. Visibility is set only when it
     * differs.
     */
    private void setName(TextView tvNick, String contactID, String name){
        if (isGroup && isShowName){
            if (tvNick.getVisibility() != View.VISIBLE){
                tvNick.setVisibility(View.VISIBLE);
            }
            PartialField.Alias alias = mUserAlias.get(contactID);
            tvNick.setText(alias != null && !TextUtils.isEmpty(alias.groupNick) ? alias.groupNick : name);
        }else{
            if (tvNick.getVisibility() != View.GONE){
                tvNick.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The entity is fetched first since system rows need only its content; every other row looks
     * up the sender in userMap and skips avatar and nickname when the sender is unknown.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MessageEntity entity = data.get(position);

        if (holder.getItemViewType() == TYPE_LOADING) {
            LoadingHolder loadingHolder = (LoadingHolder) holder;
            loadingHolder.setFooter();
            return;
        }
        if (holder.getItemViewType() == TYPE_SYSTEM) {
            SystemHolder systemHolder = (SystemHolder) holder;
            systemHolder.tvContent.setText(entity.content);
            return;
        }

        PartialField.User user = null;
        // An empty sender leaves user null, so no map lookup is made.
        if (!TextUtils.isEmpty(entity.sender)) {
            user = userMap.get(entity.sender);
        }

        if (holder.getItemViewType() == TYPE_SEND_TEXT){
            SendTextHolder sendTextHolder = (SendTextHolder) holder;
            sendTextHolder.tvContent.setText(entity.content);
            setStatus(entity, sendTextHolder.ivProgress);
            if (user != null){
                // Avatars are keyed by contactID with the single-user cache type, the thumbnail as
                // local source and headIcon as remote.
                ImageUtils.getInstance().load(new ImageUtils.Builder().local(user.thumbnail).remote(user.headIcon).dbPrimaryKey(user.contactID).dbType(ImageUtils.TYPE_SINGLE), context, sendTextHolder.ivIcon);
            }else{
                JMLog.i("ccc sender null " + entity.sender);
            }
        }else if (holder.getItemViewType() == TYPE_RECEIVE_TEXT){
            ReceiveTextHolder receiveTextHolder = (ReceiveTextHolder) holder;
            receiveTextHolder.tvContent.setText(entity.content);
            if (user != null){
                setName(receiveTextHolder.tvNick, user.contactID, user.uname);
                ImageUtils.getInstance().load(new ImageUtils.Builder().local(user.thumbnail).remote(user.headIcon).dbPrimaryKey(user.contactID).dbType(ImageUtils.TYPE_SINGLE), context, receiveTextHolder.ivIcon);
            }
        }else if(holder.getItemViewType() == TYPE_SEND_IMAGE || holder.getItemViewType() == TYPE_SEND_VIDEO){
            SendImageVideoHolder sendImageVideoHolder = (SendImageVideoHolder) holder;
            setStatus(entity, sendImageVideoHolder.ivProgress);
            // Message images are keyed by mid with the message cache type; a width or height of 0
            // or less becomes 200, so width 0 and height 300 requests 200 by 300.
            ImageUtils.getInstance().load(
                    new ImageUtils.Builder().local(entity.thumbPath).remote(entity.url).dbPrimaryKey(entity.mid).dbType(ImageUtils.TYPE_MESSAGE),
                    context,
                    sendImageVideoHolder.ivContent,
                    entity.width > 0 ? entity.width : 200,
                    entity.height > 0 ? entity.height : 200);
            if (user != null){
                ImageUtils.getInstance().load(new ImageUtils.Builder().local(user.thumbnail).remote(user.headIcon).dbPrimaryKey(user.contactID).dbType(ImageUtils.TYPE_SINGLE), context, sendImageVideoHolder.ivIcon);
            }
        }else if (holder.getItemViewType() == TYPE_RECEIVE_IMAGE || holder.getItemViewType() == TYPE_RECEIVE_VIDEO){
            ReceiveImageVideoHolder receiveImageVideoHolder = (ReceiveImageVideoHolder) holder;
            ImageUtils.getInstance().load(
                    new ImageUtils.Builder().local(entity.thumbPath).remote(entity.url).dbPrimaryKey(entity.mid).dbType(ImageUtils.TYPE_MESSAGE),
                    context,
                    receiveImageVideoHolder.ivContent,
                    entity.width > 0 ? entity.width : 200,
                    entity.height > 0 ? entity.height : 200);
            if (user != null){
                setName(receiveImageVideoHolder.tvNick, user.contactID, user.uname);
                ImageUtils.getInstance().load(new ImageUtils.Builder().local(user.thumbnail).remote(user.headIcon).dbPrimaryKey(user.contactID).dbType(ImageUtils.TYPE_SINGLE), context, receiveImageVideoHolder.ivIcon);
            }
        }else if (holder.getItemViewType() == TYPE_SEND_AUDIO){
            SendAudioHolder sendAudioHolder = (SendAudioHolder) holder;
            sendAudioHolder.tvDuration.setText(context.getResources().getString(R.string.chat_item_second, entity.duration));
            // Padding grows with duration, clamped to 0..60 seconds: a 10 s clip gets 10 *
            // perSecondLength, a 90 s clip the same as 60 s, a negative one none. Send rows pad on
            // the left, receive rows on the right.
            sendAudioHolder.llContent.setPadding((int)(Math.min(60L, Math.max(0 , entity.duration)) * perSecondLength), 0, 0, 0);

            setStatus(entity, sendAudioHolder.ivProgress);

            // handleVoice redraws rows through notifyItemChanged, which lands here, so the
            // animation is started or stopped on bind as well as on attach.
            if (entity.equals(currAudio)){
                AnimationDrawable animation = (AnimationDrawable) sendAudioHolder.ivVoice.getBackground();
                if (!animation.isRunning()){
                    animation.start();
                }
            }else if(entity.equals(preAudio)){
                AnimationDrawable animation = (AnimationDrawable) sendAudioHolder.ivVoice.getBackground();
                if (animation.isRunning()){
                    animation.stop();
                    // preAudio is cleared only after a running animation was stopped, so a later
                    // rebind of that row does nothing more.
                    preAudio = null;
                }
            }
            if (user != null){
                ImageUtils.getInstance().load(new ImageUtils.Builder().local(user.thumbnail).remote(user.headIcon).dbPrimaryKey(user.contactID).dbType(ImageUtils.TYPE_SINGLE), context, sendAudioHolder.ivIcon);
            }
        }else if(holder.getItemViewType() == TYPE_RECEIVE_AUDIO){
            ReceiveAudioHolder receiveAudioHolder = (ReceiveAudioHolder) holder;
            receiveAudioHolder.tvDuration.setText(context.getResources().getString(R.string.chat_item_second, entity.duration));
            // Same layout rule as the send row but padded on the right; received voice rows show
            // no send-status spinner.
            receiveAudioHolder.llContent.setPadding(0, 0, (int)(Math.min(60L, Math.max(0 , entity.duration)) * perSecondLength), 0);

            if (entity.equals(currAudio)){
                AnimationDrawable animation = (AnimationDrawable) receiveAudioHolder.ivVoice.getBackground();
                if (!animation.isRunning()){
                    animation.start();
                }
            }else if(entity.equals(preAudio)){
                AnimationDrawable animation = (AnimationDrawable) receiveAudioHolder.ivVoice.getBackground();
                if (animation.isRunning()){
                    animation.stop();
                    preAudio = null;
                }
            }
            if (user != null){
                setName(receiveAudioHolder.tvNick, user.contactID, user.uname);
                ImageUtils.getInstance().load(new ImageUtils.Builder().local(user.thumbnail).remote(user.headIcon).dbPrimaryKey(user.contactID).dbType(ImageUtils.TYPE_SINGLE), context, receiveAudioHolder.ivIcon);
            }
        }else if (holder.getItemViewType() == TYPE_RECEIVE_GROUP_INVITATION){
            ReceiveInvitationHolder invitationHolder = (ReceiveInvitationHolder) holder;

            // Reuses content cached by getItemViewType; a null entry gets an empty Converter whose
            // fields check turns into empty strings, and that one is not stored.
            Converter converter;
            if (!converterMap.containsKey(entity.mid)){
                converter = new Converter();
                converter.fill(entity.content);
                converter.check();
                converterMap.put(entity.mid, converter);
            }else{
                converter = converterMap.get(entity.mid);
                if (converter == null){
                    converter = new Converter();
                }
                converter.check();
            }

            invitationHolder.tvTitle.setText(converter.title);
            invitationHolder.tvContent.setText(converter.intro);
            // An empty image field falls back to the bundled default drawable.
            if (StringUtils.isEmpty(converter.image)) {
                ImageLoaderUtils.loadImageView(context, R.drawable.invitation_default, invitationHolder.ivContentIcon);
            } else {
                ImageLoaderUtils.loadImageView(context, converter.image, invitationHolder.ivContentIcon);
            }

            // 7: agreed, 8: declined
            if (entity.status == 7) {
                // An agreed or declined invitation loses the button background and the decline
                // button, leaving a black status label.
                invitationHolder.tvAgree.setBackground(null);
                invitationHolder.tvDisagree.setVisibility(View.GONE);
                invitationHolder.tvAgree.setTextColor(Color.BLACK);
                invitationHolder.tvAgree.setText("已同意");
            } else if (entity.status == 8) {
                invitationHolder.tvAgree.setBackground(null);
                invitationHolder.tvDisagree.setVisibility(View.GONE);
                invitationHolder.tvAgree.setTextColor(Color.BLACK);
                invitationHolder.tvAgree.setText("已拒绝");
            }else{
                final String instruction;
                // A fresh msgId is made on each bind, so a tap uses the ID from the row's latest
                // bind; it fills both ID slots of joinGroup.
                final String msgId = StringUtils.getUUID();

                // Built before any tap, though only the agree path sends it; check has already
                // turned null gid and inviter into empty strings.
                instruction = Instruction.joinGroup(converter.gid, msgId, "link", converter.inviter, msgId);

                // The click handlers look up the row's current position and redraw it after
                // changing the status in memory, so the buttons switch to the agreed or declined
                // look before the network work runs.

                invitationHolder.tvAgree.setBackgroundResource(R.drawable.rectangle_agree);
                invitationHolder.tvAgree.setTextColor(Color.WHITE);
                invitationHolder.tvAgree.setText("同意");
                // Listeners are set again on each bind because a recycled holder still carries the
                // previous row's listeners.
                invitationHolder.tvAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        entity.status = 7;
                        // getAdapterPosition is read at click time because the row may have moved
                        // since bind; NO_POSITION means the row is leaving, so no redraw.
                        int currentPosition = invitationHolder.getAdapterPosition();
                        if (currentPosition != RecyclerView.NO_POSITION){
                            notifyItemChanged(currentPosition);
                        }
                        // Database update and sending run on the network pool in
                        // UpdateInvitationRunnable, which is handed the join instruction to send.
                        AppExecutors.getInstance().networkIO().execute(new UpdateInvitationRunnable(entity.mid, 7, msgId, instruction));
                    }
                });

                invitationHolder.tvDisagree.setBackgroundResource(R.drawable.rectangle_disagree);
                invitationHolder.tvDisagree.setText("拒绝");
                invitationHolder.tvDisagree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        entity.status = 8;
                        int currentPosition = invitationHolder.getAdapterPosition();
                        if (currentPosition != RecyclerView.NO_POSITION){
                            notifyItemChanged(currentPosition);
                        }
                        // Declining passes no instruction, so only the pending entry and the
                        // stored status change.
                        AppExecutors.getInstance().networkIO().execute(new UpdateInvitationRunnable(entity.mid, 8, msgId, null));
                    }
                });
            }

            if (user != null){
                setName(invitationHolder.tvNick, user.contactID, user.uname);
                ImageUtils.getInstance().load(new ImageUtils.Builder().local(user.thumbnail).remote(user.headIcon).dbPrimaryKey(user.contactID).dbType(ImageUtils.TYPE_SINGLE), context, invitationHolder.ivIcon);
            }
        }
    }

    // 4: sending, 5: sent, 6: failed
    private void setStatus(MessageEntity entity, ProgressImageView ivProgress){
        // Status values other than 4, 5 and 6 leave the progress view as it was.
        switch (entity.status){
            case 4:
                // Age is measured from mTime: a message stamped 90 s ago gives 90,000 > 60,000 and
                // is marked failed, while one 30 s old keeps spinning.
                if (System.currentTimeMillis() - TimeUtils.timeToTimeStamp(entity.mTime) > TIME_OUT){//1分钟超时
                    ivProgress.stopLoad();
                    ivProgress.setImageDrawable(context.getResources().getDrawable(R.drawable.msg_state_fail_resend));
                    // Changing status in memory keeps later binds from repeating the check and
                    // posting another database write.
                    entity.status = 6;
                    final String mid = entity.mid;
                    AppExecutors.getInstance().networkIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            ImManager.getInstance().getDb().messageDao().updateStatus(mid, 6);
                        }
                    });
                }else{
                    // Cleared so the spinner does not draw over a fail icon left on a recycled
                    // view.
                    ivProgress.setImageDrawable(null);
                    if (ivProgress.getVisibility() != View.VISIBLE){
                        ivProgress.setVisibility(View.VISIBLE);
                    }
                    ivProgress.startLoad();
                }
                break;
            case 5:
                ivProgress.stopLoad();
                ivProgress.setImageDrawable(null);
                break;
            case 6:
                ivProgress.stopLoad();
                ivProgress.setImageDrawable(context.getResources().getDrawable(R.drawable.msg_state_fail_resend));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Also fills converterMap for invitation rows before they bind. The placeholder check comes
     * before the sender test and msgType 7 before isSend, so invitations are never split by
     * direction.
     */
    @Override
    public int getItemViewType(int position) {
        MessageEntity entity = data.get(position);
        if (entity.msgType == TYPE_LOADING){
            return TYPE_LOADING;
        }
        // Testing sender for null here keeps the equals call below from ever receiving null.
        if (entity.msgType == 0 || entity.sender == null){
            return TYPE_SYSTEM;
        }
        if (7 == entity.msgType){
            if (!converterMap.containsKey(entity.mid)){
                Converter converter = new Converter();
                converter.fill(entity.content);
                converter.check();
                converterMap.put(entity.mid, converter);
            }else if (converterMap.get(entity.mid) == null){
                new Converter().check();
            }
            return TYPE_RECEIVE_GROUP_INVITATION;
        }
        // Direction is decided by comparing sender with the account ID from MtNetUtil.
        boolean isSend = entity.sender.equals(MtNetUtil.getInstance().getAccountID());

        if (1 == entity.msgType){
            return isSend ? TYPE_SEND_TEXT : TYPE_RECEIVE_TEXT;
        }
        if (2 == entity.msgType){
            return isSend ? TYPE_SEND_IMAGE : TYPE_RECEIVE_IMAGE;
        }
        if (4 == entity.msgType){
            return isSend ? TYPE_SEND_VIDEO : TYPE_RECEIVE_VIDEO;
        }
        if (5 == entity.msgType){
            return isSend ? TYPE_SEND_FILE : TYPE_RECEIVE_FILE;
        }
        if (3 == entity.msgType){
            return isSend ? TYPE_SEND_AUDIO : TYPE_RECEIVE_AUDIO;
        }
        if (6 == entity.msgType){
            return isSend ? TYPE_SEND_LOCATION : TYPE_RECEIVE_LOCATION;
        }

        // Any msgType not matched above is shown as a system row.
        return TYPE_SYSTEM;
    }

    /**
     * System tips show only text and have no click handling.
     */
    private class SystemHolder extends RecyclerView.ViewHolder{

        View mView;

        TextView tvContent;

        public SystemHolder(View itemView) {
            super(itemView);
            mView = itemView;
            tvContent = itemView.findViewById(R.id.im_chat_activity_item_system_tip);
        }
    }

    /**
     * Footer holder for the placeholder row; its look depends on hasMore and needLoading, not on
     * the entity.
     */
    private class LoadingHolder extends RecyclerView.ViewHolder{

        View mView;
        ProgressImageView loadProgress;
        TextView tvContent;
        TextView noMoreTv;

        LoadingHolder(View itemView) {
            super(itemView);
            mView = itemView;
            loadProgress = itemView.findViewById(R.id.common_load_item_iv);
            tvContent = itemView.findViewById(R.id.common_load_item_tv);
            noMoreTv = itemView.findViewById(R.id.common_load_item_no_more);
        }

        private void setFooter() {
            // compareAndSet(false, false) succeeds exactly when hasMore is false and writes the
            // same value back, so it acts as a read.
            if (hasMore.compareAndSet(false, false)){
                mView.setVisibility(View.VISIBLE);
                loadProgress.stopLoad();
                tvContent.setVisibility(View.GONE);

                noMoreTv.setVisibility(View.VISIBLE);
                noMoreTv.setText(context.getResources().getString(R.string.common_no_more_data));
            }else{
                noMoreTv.setVisibility(View.GONE);

                if (needLoading.get()){
                    mView.setVisibility(View.VISIBLE);
                    loadProgress.startLoad();
                    tvContent.setText(context.getResources().getString(R.string.common_data_is_loading));//Loading
                }else {
                    loadProgress.stopLoad();
                    // INVISIBLE rather than GONE keeps the footer's space in the list.
                    mView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Own text rows: an avatar tap opens the profile and ivProgress shows the send status.
     */
    private class SendTextHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        View mView;
        JMRoundedImageView ivIcon;
        TextView tvContent;
        ProgressImageView ivProgress;

        public SendTextHolder(View itemView) {
            super(itemView);
            mView = itemView;
            ivIcon = itemView.findViewById(R.id.activity_im_chat_item_text_send_icon);
            tvContent = itemView.findViewById(R.id.activity_im_chat_item_text_send_content);
            ivProgress = itemView.findViewById(R.id.activity_im_chat_item_text_send_progress);
            ivIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.activity_im_chat_item_text_send_icon) {
                // Position is read at click time; gotoFriendDetail checks its range.
                gotoFriendDetail(getLayoutPosition());
            }
        }
    }

    private class ReceiveTextHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        View mView;
        JMRoundedImageView ivIcon;
        TextView tvNick;
        TextView tvContent;

        public ReceiveTextHolder(View itemView) {
            super(itemView);
            mView = itemView;
            ivIcon = itemView.findViewById(R.id.activity_im_chat_item_text_receive_icon);
            tvNick = itemView.findViewById(R.id.activity_im_chat_item_text_receive_nickname);
            tvContent = itemView.findViewById(R.id.activity_im_chat_item_text_receive_content);
            ivIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.activity_im_chat_item_text_receive_icon) {
                gotoFriendDetail(getLayoutPosition());
            }
        }
    }

    /**
     * Shared by sent images and videos; a content tap passes thumbPath, not url, to the listener's
     * show.
     */
    private class SendImageVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View mView;
        JMRoundedImageView ivIcon;
        JMRoundedImageView ivContent;
        ProgressImageView ivProgress;

        public SendImageVideoHolder(View itemView) {
            super(itemView);
            mView = itemView;
            ivIcon = itemView.findViewById(R.id.activity_im_chat_item_image_send_icon);
            ivContent = itemView.findViewById(R.id.activity_im_chat_item_image_send_content);
            ivProgress = itemView.findViewById(R.id.activity_im_chat_item_image_send_progress);
            ivIcon.setOnClickListener(this);
            ivContent.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.activity_im_chat_item_image_send_icon) {
                gotoFriendDetail(getLayoutPosition());
            }else if (id == R.id.activity_im_chat_item_image_send_content){
                if (null != mChatAdapterListener){
                    int position = getLayoutPosition();
                    if (position >= 0 && position < data.size()){
                        MessageEntity entity = data.get(position);
                        mChatAdapterListener.show(entity.thumbPath);
                    }
                }
            }
        }
    }

    /**
     * Received image and video rows; a content tap also hands thumbPath to show.
     */
    private class ReceiveImageVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        View mView;
        JMRoundedImageView ivIcon;
        TextView tvNick;
        JMRoundedImageView ivContent;

        public ReceiveImageVideoHolder(View itemView) {
            super(itemView);
            mView = itemView;
            ivIcon = itemView.findViewById(R.id.activity_im_chat_item_image_receive_icon);
            tvNick = itemView.findViewById(R.id.activity_im_chat_item_image_receive_nickname);
            ivContent = itemView.findViewById(R.id.activity_im_chat_item_image_receive_content);
            ivIcon.setOnClickListener(this);
            ivContent.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.activity_im_chat_item_image_receive_icon) {
                gotoFriendDetail(getLayoutPosition());
            }else if (id == R.id.activity_im_chat_item_image_receive_content){
                if (null != mChatAdapterListener){
                    int position = getLayoutPosition();
                    if (position >= 0 && position < data.size()){
                        MessageEntity entity = data.get(position);
                        mChatAdapterListener.show(entity.thumbPath);
                    }
                }
            }
        }
    }

    /**
     * File rows inflate their layouts but have nothing bound.
     */
    private class SendFileHolder extends RecyclerView.ViewHolder {
        public SendFileHolder(View itemView) {
            super(itemView);
        }
    }

    private class ReceiveFileHolder extends RecyclerView.ViewHolder{
        public ReceiveFileHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Sent voice rows; a tap on the content area toggles playback from the local path.
     */
    private class SendAudioHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        View mView;
        JMRoundedImageView ivIcon;
        LinearLayout llContent;
        TextView tvDuration;
        ImageView ivVoice;
        ProgressImageView ivProgress;

        public SendAudioHolder(View itemView) {
            super(itemView);
            mView = itemView;
            ivIcon = itemView.findViewById(R.id.activity_im_chat_item_audio_send_icon);
            llContent = itemView.findViewById(R.id.activity_im_chat_item_audio_send_content);
            tvDuration = itemView.findViewById(R.id.activity_im_chat_item_audio_send_content_duration);
            ivVoice = itemView.findViewById(R.id.activity_im_chat_item_audio_send_content_img);
            ivProgress = itemView.findViewById(R.id.activity_im_chat_item_audio_send_progress);
            ivIcon.setOnClickListener(this);
            llContent.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.activity_im_chat_item_audio_send_icon) {
                gotoFriendDetail(getLayoutPosition());
            }else if (id == R.id.activity_im_chat_item_audio_send_content){
                handleVoice(getLayoutPosition(), true);
            }
        }
    }

    /**
     * Received voice rows play from url and have no status spinner.
     */
    private class ReceiveAudioHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        View mView;
        JMRoundedImageView ivIcon;
        TextView tvNick;
        LinearLayout llContent;
        TextView tvDuration;
        ImageView ivVoice;

        public ReceiveAudioHolder(View itemView) {
            super(itemView);
            mView = itemView;
            ivIcon = itemView.findViewById(R.id.activity_im_chat_item_audio_receive_icon);
            tvNick = itemView.findViewById(R.id.activity_im_chat_item_audio_receive_nickname);
            llContent = itemView.findViewById(R.id.activity_im_chat_item_audio_receive_content);
            tvDuration = itemView.findViewById(R.id.activity_im_chat_item_audio_receive_content_duration);
            ivVoice = itemView.findViewById(R.id.activity_im_chat_item_audio_receive_content_img);
            ivIcon.setOnClickListener(this);
            llContent.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.activity_im_chat_item_audio_receive_icon) {
                gotoFriendDetail(getLayoutPosition());
            }else if (id == R.id.activity_im_chat_item_audio_receive_content){
                handleVoice(getLayoutPosition(), false);
            }
        }
    }

    private class SendLoactionHolder extends RecyclerView.ViewHolder {
        public SendLoactionHolder(View itemView) {
            super(itemView);
        }
    }

    private class ReceiveLocationHolder extends RecyclerView.ViewHolder{
        public ReceiveLocationHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * The agree and decline listeners are attached in onBindViewHolder, since they depend on each
     * message's state.
     */
    private class ReceiveInvitationHolder extends RecyclerView.ViewHolder{
        View mView;
        JMRoundedImageView ivIcon;
        TextView tvTitle;
        TextView tvNick;
        TextView tvContent;
        ImageView ivContentIcon;
        TextView tvAgree;
        TextView tvDisagree;

        public ReceiveInvitationHolder(View itemView) {
            super(itemView);
            mView = itemView;
            ivIcon = itemView.findViewById(R.id.activity_im_chat_item_group_invitation_receive_icon);
            tvTitle = itemView.findViewById(R.id.activity_im_chat_item_group_invitation_receive_title);
            tvNick = itemView.findViewById(R.id.activity_im_chat_item_invitation_receive_nickname);
            tvContent = itemView.findViewById(R.id.activity_im_chat_item_group_invitation_receive_content);
            ivContentIcon = itemView.findViewById(R.id.activity_im_chat_item_group_invitation_receive_content_icon);
            tvAgree = itemView.findViewById(R.id.activity_im_chat_item_group_invitation_receive_agree);
            tvDisagree = itemView.findViewById(R.id.activity_im_chat_item_group_invitation_receive_disagree);
        }
    }

    /**
     * notifyChange receives the finished clip's row index; show receives an image path.
     */
    public interface ChatAdapterListener{
        void notifyChange(int position);
        void show(String url);
    }

    /**
     * Runs on the network pool and carries only what the work needs, so it never reads the
     * adapter's list.
     */
    private class UpdateInvitationRunnable implements Runnable{
        private final String mid;
        private final int status;
        private final String msgId;
        private final String instruction;

        private UpdateInvitationRunnable(String mid, int status, String msgId, String instruction) {
            this.mid  = mid;
            this.status = status;
            this.msgId = msgId;
            this.instruction = instruction;
        }

        @Override
        public void run() {
            // Order is pending entry for msgId, then stored status, then sending when an
            // instruction is given.
            CmdInstructionHandler.getInstance().pendingMsg(msgId, mid);
            ImManager.getInstance().getDb().messageDao().updateStatus(mid, status);
            if (instruction != null){
                AppProfile.getInstance().send(instruction);
            }
        }
    }

    /**
     * Fields of an invitation's content; check must follow fill because bind and joinGroup use
     * these without null tests.
     */
    private class Converter{
        String gid;
        String title;
        String intro;
        String image;
        String inviter;
        String code;

        void fill(String content){
            // The content is parsed by MsgArray into a key-value map; a missing key leaves its
            // field null until check runs.
            Map<String, String> map = new MsgArray.Build().body(content).build().getResponseMap();
            gid = map.get("gid");
            title = map.get("title");
            intro = map.get("intro");
            image = map.get("image");
            inviter = map.get("inviter");
            code = map.get("code");
        }

        /**
         * Replaces each null with an empty string, so a message with none of these keys still
         * binds with blank title and intro and the default image.
         */
        void check(){
            gid = gid == null ? "" : gid;
            title = title == null ? "" : title;
            intro = intro == null ? "" : intro;
            image = image == null ? "" : image;
            inviter = inviter == null ? "" : inviter;
            code = code == null ? "" : code;
        }
    }
}
