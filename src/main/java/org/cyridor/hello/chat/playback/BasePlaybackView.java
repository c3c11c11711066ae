/*
 * Base playback overlay whose add, remove and listener methods do nothing, so subclasses supply
 * the behaviour; OnLikeListener carries like, dislike, jump-to-user and restore-move callbacks out
 * of the overlay.
 */
package org.cyridor.hello.chat.playback;

import android.app.Activity;
import android.widget.RelativeLayout;

public class BasePlaybackView {
    public void addPlaybackView(Activity activity, RelativeLayout rootLayout, String voiceHeadImgUrl, String nickName, String province,
                                int distance, String userId){

    }

    public void removePlaybackView(Activity activity, RelativeLayout rootLayout){

    }

    public void setOnLikeListener(OnLikeListener listener){

    }

    public interface OnLikeListener{
        void onLike();
        void onDislike();
        void moveToUser(String userId);
        void restoreMoveState();
    }
}
