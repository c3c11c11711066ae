package org.cyridor.hello.chat.qnchat;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyridor.library.image.ImageLoaderUtils;
import com.qiniu.droid.rtc.QNTrackInfo;

import java.util.ArrayList;
import java.util.List;

import org.cyridor.hello.R;
import org.cyridor.hello.view.customview.CircleImageView;

/**
 * One user's tile in the call room: head picture, nick name and a mark shown while the user's
 * tracks are all muted. It keeps the user's tracks; the room is audio only, so nothing is rendered
 * from them.
 */
public class UserTrackView extends FrameLayout {

    private final CircleImageView headView;
    private final TextView nameView;
    private final ImageView mutedView;
    /**
     * Null until tracks are set or added, and again after onRemoveTrackInfo.
     */
    private List<QNTrackInfo> trackInfos;

    public UserTrackView(Context context) {
        super(context);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);

        headView = new CircleImageView(context);
        headView.setImageResource(R.drawable.default_user_icon);
        LayoutParams headParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        headParams.bottomMargin = dp(20);
        addView(headView, headParams);

        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(12);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        mutedView = new ImageView(context);
        mutedView.setImageResource(R.drawable.microphone_disable);
        mutedView.setVisibility(View.GONE);
        addView(mutedView, new LayoutParams(dp(16), dp(16), Gravity.TOP | Gravity.END));
    }

    public void setText(String name) {
        nameView.setText(name);
    }

    public void setImg(Context context, String url) {
        ImageLoaderUtils.loadImageView(context, url, headView);
    }

    public void setUserTrackInfo(List<QNTrackInfo> tracks) {
        trackInfos = new ArrayList<>(tracks);
        onTracksMuteChanged();
    }

    public void onAddTrackInfo(List<QNTrackInfo> tracks) {
        if (trackInfos == null) {
            trackInfos = new ArrayList<>();
        }
        for (QNTrackInfo track : tracks) {
            if (!trackInfos.contains(track)) {
                trackInfos.add(track);
            }
        }
        onTracksMuteChanged();
    }

    public void onRemoveTrackInfo() {
        trackInfos = null;
        mutedView.setVisibility(View.GONE);
    }

    public List<QNTrackInfo> trackInfos() {
        return trackInfos;
    }

    /**
     * The mark shows only when there are tracks and every one of them is muted.
     */
    public void onTracksMuteChanged() {
        boolean muted = trackInfos != null && !trackInfos.isEmpty();
        if (muted) {
            for (QNTrackInfo track : trackInfos) {
                if (!track.isMuted()) {
                    muted = false;
                    break;
                }
            }
        }
        mutedView.setVisibility(muted ? View.VISIBLE : View.GONE);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
