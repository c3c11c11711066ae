// Stand-in for the Qiniu RTC v2 SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
// No media or signalling runs here: joinRoom reports CONNECTING then CONNECTED, publishTracks keeps the tracks and reports
// onLocalPublished, leaveRoom reports IDLE; every report goes to the listener on the main looper. No remote user ever joins.
package com.qiniu.droid.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class QNRTCEngine {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<QNTrackInfo> publishedTracks = new ArrayList<>();
    private QNRTCEngineEventListener listener;
    private QNRoomState roomState = QNRoomState.IDLE;
    private String roomToken;
    private boolean remoteAudioMuted;
    private boolean statisticsEnabled;

    public static QNRTCEngine createEngine(Context context) {
        return new QNRTCEngine();
    }

    public void setEventListener(QNRTCEngineEventListener listener) {
        this.listener = listener;
    }

    public QNTrackInfoBuilder createTrackInfoBuilder() {
        return new QNTrackInfoBuilder();
    }

    /** Joining while already connecting or connected is ignored. */
    public synchronized void joinRoom(String roomToken) {
        if (roomState == QNRoomState.CONNECTING || roomState == QNRoomState.CONNECTED) return;
        this.roomToken = roomToken;
        setRoomState(QNRoomState.CONNECTING);
        setRoomState(QNRoomState.CONNECTED);
    }

    public synchronized void leaveRoom() {
        publishedTracks.clear();
        roomToken = null;
        setRoomState(QNRoomState.IDLE);
    }

    public synchronized void publishTracks(List<QNTrackInfo> tracks) {
        if (tracks == null) return;
        for (QNTrackInfo track : tracks) {
            if (!publishedTracks.contains(track)) publishedTracks.add(track);
        }
        final List<QNTrackInfo> published = new ArrayList<>(tracks);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                QNRTCEngineEventListener l = listener;
                if (l != null) l.onLocalPublished(published);
            }
        });
    }

    /** The tracks carry their own muted flag (QNTrackInfo.setMuted); there is no remote side to tell. */
    public void muteTracks(List<QNTrackInfo> tracks) {
    }

    public void muteRemoteAudio(boolean muted) {
        remoteAudioMuted = muted;
    }

    /** No remote user is ever in the room, so there is nobody to kick out. */
    public void kickOutUser(String userId) {
    }

    public void enableStatistics() {
        statisticsEnabled = true;
    }

    public synchronized void destroy() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
        publishedTracks.clear();
        roomState = QNRoomState.IDLE;
    }

    private void setRoomState(final QNRoomState state) {
        roomState = state;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                QNRTCEngineEventListener l = listener;
                if (l != null) l.onRoomStateChanged(state);
            }
        });
    }
}
