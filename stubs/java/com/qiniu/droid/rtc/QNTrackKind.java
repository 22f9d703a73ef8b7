/* Stand-in for the Qiniu RTC SDK, which no registry here serves: no media, it keeps what the app tells it. */
package com.qiniu.droid.rtc;

public enum QNTrackKind {
    VIDEO, AUDIO
}
