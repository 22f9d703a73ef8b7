/* Stand-in for the Qiniu RTC SDK, which no registry here serves: no media, it keeps what the app tells it. */
package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.model.QNAudioDevice;

import java.util.List;

public interface QNRTCEngineEventListener {
    void onRoomStateChanged(QNRoomState state);

    void onRemoteUserJoined(String userId, String userData);

    void onRemoteUserLeft(String userId);

    void onLocalPublished(List<QNTrackInfo> trackInfoList);

    void onRemotePublished(String userId, List<QNTrackInfo> trackInfoList);

    void onRemoteUnpublished(String userId, List<QNTrackInfo> trackInfoList);

    void onRemoteUserMuted(String userId, List<QNTrackInfo> trackInfoList);

    void onSubscribed(String userId, List<QNTrackInfo> trackInfoList);

    void onKickedOut(String userId);

    void onStatisticsUpdated(QNStatisticsReport report);

    void onAudioRouteChanged(QNAudioDevice routing);

    void onCreateMergeJobSuccess(String mergeJobId);

    void onError(int errorCode, String description);
}
