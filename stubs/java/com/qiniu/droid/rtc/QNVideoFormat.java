/* Stand-in for the Qiniu RTC SDK, which no registry here serves: no media, it keeps what the app tells it. */
package com.qiniu.droid.rtc;

/** No media is encoded here, so the format is not kept. */
public class QNVideoFormat {

    public QNVideoFormat(int width, int height, int frameRate) {
    }
}
