// Stand-in for the Qiniu RTC v2 SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.model.QNAudioDevice;

import java.util.List;

public interface QNRTCEngineEventListener {

    void onRoomStateChanged(QNRoomState state);

    void onLocalPublished(List<QNTrackInfo> trackInfoList);

    void onRemoteUserJoined(String remoteUserId, String userData);

    void onRemoteUserLeft(String remoteUserId);

    void onRemotePublished(String remoteUserId, List<QNTrackInfo> trackInfoList);

    void onRemoteUnpublished(String remoteUserId, List<QNTrackInfo> trackInfoList);

    void onSubscribed(String remoteUserId, List<QNTrackInfo> trackInfoList);

    void onRemoteUserMuted(String remoteUserId, List<QNTrackInfo> trackInfoList);

    void onKickedOut(String userId);

    void onMessageReceived(QNCustomMessage message);

    void onStatisticsUpdated(QNStatisticsReport report);

    void onAudioRouteChanged(QNAudioDevice device);

    void onCreateMergeJobSuccess(String mergeJobId);

    void onError(int errorCode, String description);
}
