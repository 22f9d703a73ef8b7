/*
 * Holds app-wide constants and shared static settings. It defines broadcast action strings for
 * starting, stopping and re-entering a session and for a video call, along with intent extra keys,
 * a call acknowledgement timeout of 30 and a vibration pattern. The remaining static fields are
 * mutable flags and a context that any class can read or set.
 */
package io.dcloud.zw.config;

import android.content.Context;

public class Config {
    public static final String ACTION_STOP_SESSION
            = "com.dcloud.stop_session";

    /**
     * 视频通话事件
     */
    public static final String ACTION_VIDEO_CALL = "io.dcloud.zw.videocall";

    public static final String ACTION_START_SESSION
            = "com.dcloud.start_session";

    public static final String ACTION_REENTER_SESSION = "com.dcloud.reenter_session";

    public static final String EXTRA_REMOTE_USERNAME = "remoteUserName";

    public static final String EXTRA_CLIENTID = "clientId";

    public static final String EXTRA_MEMBERID = "memberId";

    public static final String EXTRA_MAC = "mac";
    public static final String EXTRA_GUID = "guid";
    public static final String EXTRA_ROOM_TOKEN = "roomToken";
    /**
     * 等待对方响应
     */
    public static final int VideoCallACKTimeOut = 30;
    /**
     * 震动模式
     */
    public static final long[] Vibrator_Pattern = new long[]{1000, 500, 1000, 500};

    /**
     * Volatile, so a change made on one thread is seen by reads on other threads without extra
     * locking.
     */
    public static volatile boolean isOnCalling = false;

    public static boolean isAlphaVersion = false;

    public static Context applicatonContext = null;

    public static boolean isDebug = false;
}
