/*
 * Shows a landscape card for an incoming voice message. addPlaybackView inflates a card with the
 * sender's avatar, nickname and home province, pins it 80dp above the bottom of the given root
 * layout with a one-second fade-in, and starts a visualizer that turns loudness into a five-level
 * indicator. removePlaybackView fades the card out and clears its state, so a later add builds a
 * fresh one. Taps on the avatar, like and dislike areas go to the OnLikeListener set through
 * setOnLikeListener.
 */
package org.cyridor.hello.chat.playback;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.frank.ffmpeg.util.ScreenUtil;
import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.voice.Player;

import org.cyridor.hello.R;
import org.cyridor.hello.chat.customview.AutoSizeTextView;
import org.cyridor.hello.util.VoiceManager;
import org.cyridor.hello.view.customview.AlwaysMarqueeTextView;
import org.cyridor.hello.view.customview.CircleImageView;

/**
 * 音频播放器: 横屏
 */

public class LandPlaybackView extends BasePlaybackView implements View.OnClickListener{
    /**
     * Guards against adding a second card while one is shown; it is cleared in removePlaybackView.
     */
    private boolean playbackAdded = false;
    private LinearLayout playbackLayout;
    private ImageView voiceStateIv,likeDisplay;
    /**
     * A single animator serves both the fade-in and the fade-out; its values and interpolator are
     * rewritten before each transition.
     */
    private ObjectAnimator animator = ObjectAnimator.ofFloat(playbackLayout, "alpha",0f);
    private OnLikeListener listener;
    /**
     * Allows only one like per shown card; it is reset when the card is removed.
     */
    private boolean isLike = false;
    private boolean needNotifyOver = false;//if need notify listener to restore move state

    @Override
    public void addPlaybackView(Activity activity, RelativeLayout rootLayout, String url,String nickName, String province, int distance, String userId){
        // Both checks must pass, so calling add again while a card is shown does nothing.
        if(!playbackAdded && playbackLayout == null){
            playbackLayout = (LinearLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.layout_receive_voice_message_land,null,false);
            LinearLayout likeLayout = playbackLayout.findViewById(R.id.like_layout);
            likeDisplay = playbackLayout.findViewById(R.id.like_display);
            LinearLayout dislikeLayout = playbackLayout.findViewById(R.id.dislike_layout);
            CircleImageView headImage = playbackLayout.findViewById(R.id.voice_head_img);
            AutoSizeTextView nicknameText = playbackLayout.findViewById(R.id.voice_nickname_text);
            AlwaysMarqueeTextView locationText = playbackLayout.findViewById(R.id.province_and_distance_text);
            voiceStateIv = playbackLayout.findViewById(R.id.voice_state_img);
            voiceStateIv.setImageResource(R.drawable.voice_playback_level);
            // Level 0 is the quiet state until the visualizer reports loudness.
            voiceStateIv.setImageLevel(0);

            ImageLoaderUtils.loadImageView(activity,url,headImage);
            nicknameText.setText(nickName);
            // An empty province is shown as it is; any other value gets a fixed label prefix.
            locationText.setText(StringUtils.isEmpty(province) ? province : "家乡: " + province);
            // Selection is set so the marquee text scrolls.
            locationText.setSelected(true);
            // The user id is stored on the avatar's tag and read back in onClick.
            headImage.setTag(userId);
            headImage.setOnClickListener(this);
            likeLayout.setOnClickListener(this);
            dislikeLayout.setOnClickListener(this);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Fixed 80dp above the root's bottom edge, converted to pixels for the current screen
            // density.
            layoutParams.bottomMargin = ScreenUtil.dp2px(activity,80);
            animator.setPropertyName("alpha");
            animator.setFloatValues(0.0f,1.0f);
            animator.setDuration(1000);
            animator.setInterpolator(new AccelerateInterpolator());
            LayoutTransition transition = new LayoutTransition();
            transition.setDuration(1000);
            transition.setAnimator(LayoutTransition.APPEARING,animator);

            // The transition is set on the root before addView so that the fade-in applies to this
            // insertion.
            rootLayout.setLayoutTransition(transition);
            rootLayout.addView(playbackLayout,layoutParams);
            playbackAdded = true;
            //开启自定义View形式的可视化音频，控制音浪和音量
            Player.getInstance().startVisualizer(new Player.DBListener() {
                @Override
                public void dbUpdate(int dbValue) {
                    // voiceStateIv is nulled on removal, so loudness updates that arrive after the
                    // card is gone are ignored.
                    if (voiceStateIv != null) {
                        // Thresholds step by 16: for example, 90 is above 84 but not above 100,
                        // giving level 3, and 52 or less gives level 0.
                        if(dbValue>100){
                            voiceStateIv.setImageLevel(4);
                        } else if (dbValue>84) {
                            voiceStateIv.setImageLevel(3);
                        } else if (dbValue>68) {
                            voiceStateIv.setImageLevel(2);
                        } else if (dbValue>52){
                            voiceStateIv.setImageLevel(1);
                        } else {
                            voiceStateIv.setImageLevel(0);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void removePlaybackView(Activity activity,RelativeLayout rootLayout){
        // Restores the listener's move state only after an avatar tap moved it, and does so even
        // when no card is shown.
        if(needNotifyOver){
            needNotifyOver = false;
            if(listener != null) listener.restoreMoveState();
        }
        if(playbackAdded && playbackLayout!=null){
            // Reuses the animator in reverse, from 1 to 0, to fade the card out.
            animator.setPropertyName("alpha");
            animator.setFloatValues(1.0f,0.0f);
            animator.setInterpolator(new DecelerateInterpolator());

            LayoutTransition transition = new LayoutTransition();
            transition.setDuration(1000);
            transition.setAnimator(LayoutTransition.DISAPPEARING,animator);
            // Set before removeView so that the fade-out runs on this removal.
            rootLayout.setLayoutTransition(transition);
            rootLayout.removeView(playbackLayout);
            // Clearing the layout and flags lets the next addPlaybackView build a fresh card and
            // allows a new like.
            playbackLayout = null;
            playbackAdded = false;
            isLike = false;
            voiceStateIv = null;
        }
    }

    @Override
    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.voice_head_img:
                if(listener != null) {
                    String userId = null;
                    Object tag = v.getTag();
                    // A missing tag passes a null user id to the listener.
                    if(tag != null) userId = (String) tag;
                    // Remembered so that removePlaybackView calls restoreMoveState once
                    // afterwards.
                    needNotifyOver = true;
                    listener.moveToUser(userId);
                }
                break;
            case R.id.like_layout:
                // The heart turns selected and the listener hears onLike only on the first tap
                // while the card is shown.
                if(listener!=null && !isLike){
                    isLike = true;
                    if(likeDisplay != null){
                        likeDisplay.setImageResource(R.drawable.selected_heart);
                    }
                    listener.onLike();
                    // Plays a tip sound through VoiceManager after the listener is notified.
                    VoiceManager.getInstance().playTipAnyway(21);
                }
                break;
            case R.id.dislike_layout:
                // Dislike has no once-only guard, so each tap notifies the listener again.
                if(listener!=null){
                    listener.onDislike();
                    VoiceManager.getInstance().playTipAnyway(23);
                }
                break;
        }
    }
}
