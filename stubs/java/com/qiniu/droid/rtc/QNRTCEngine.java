/* Stand-in for the Qiniu RTC SDK, which no registry here serves: no media, it keeps what the app tells it. */
package com.qiniu.droid.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Joining reports CONNECTING then CONNECTED on the main thread and lists the local user; remote
 * users' events are the media server's part, delivered by calling the listener.
 */
public class QNRTCEngine {
    static final String LOCAL_USER_ID = "local";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> userList = new ArrayList<>();
    private final List<QNTrackInfo> publishedTracks = new ArrayList<>();
    private QNRTCEngineEventListener listener;
    private String roomToken;

    private QNRTCEngine() {
    }

    public static QNRTCEngine createEngine(Context context) {
        return new QNRTCEngine();
    }

    public void setEventListener(QNRTCEngineEventListener listener) {
        this.listener = listener;
    }

    /** Remote tracks are the media server's part: a run delivers onSubscribed itself. */
    public void setAutoSubscribe(boolean autoSubscribe) {
    }

    public QNTrackInfo.Builder createTrackInfoBuilder() {
        return new QNTrackInfo.Builder();
    }

    public void joinRoom(String roomToken) {
        this.roomToken = roomToken;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRoomStateChanged(QNRoomState.CONNECTING);
                userList.clear();
                userList.add(LOCAL_USER_ID);
                listener.onRoomStateChanged(QNRoomState.CONNECTED);
            }
        });
    }

    public void leaveRoom() {
        roomToken = null;
        userList.clear();
        publishedTracks.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    public String getRoomToken() {
        return roomToken;
    }

    public List<String> getUserList() {
        return userList;
    }

    public void publishTracks(List<QNTrackInfo> tracks) {
        publishedTracks.addAll(tracks);
        listener.onLocalPublished(tracks);
    }

    public List<QNTrackInfo> getPublishedTracks() {
        return publishedTracks;
    }

    public void muteLocalAudio(boolean muted) {
        muteLocal(QNTrackKind.AUDIO, muted);
    }

    public void muteLocalVideo(boolean muted) {
        muteLocal(QNTrackKind.VIDEO, muted);
    }

    private void muteLocal(QNTrackKind kind, boolean muted) {
        for (QNTrackInfo track : publishedTracks) {
            if (track.getTrackKind() == kind) {
                track.muted = muted;
            }
        }
    }

    public void setRenderWindow(QNTrackInfo track, QNSurfaceView window) {
        track.renderWindow = window;
    }

    public void destroy() {
        leaveRoom();
        listener = null;
    }
}
