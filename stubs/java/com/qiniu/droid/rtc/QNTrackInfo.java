/* Stand-in for the Qiniu RTC SDK, which no registry here serves: no media, it keeps what the app tells it. */
package com.qiniu.droid.rtc;

public class QNTrackInfo {
    final QNSourceType sourceType;
    final QNVideoFormat videoFormat;
    final int bitrate;
    final boolean master;
    boolean muted;
    QNSurfaceView renderWindow;

    QNTrackInfo(QNSourceType sourceType, QNVideoFormat videoFormat, int bitrate, boolean master) {
        this.sourceType = sourceType;
        this.videoFormat = videoFormat;
        this.bitrate = bitrate;
        this.master = master;
    }

    public QNTrackKind getTrackKind() {
        return sourceType == QNSourceType.AUDIO ? QNTrackKind.AUDIO : QNTrackKind.VIDEO;
    }

    public boolean isMuted() {
        return muted;
    }

    public QNSurfaceView getRenderWindow() {
        return renderWindow;
    }

    public static class Builder {
        private QNSourceType sourceType;
        private QNVideoFormat videoFormat;
        private int bitrate;
        private boolean master;

        public Builder setVideoEncodeFormat(QNVideoFormat videoFormat) {
            this.videoFormat = videoFormat;
            return this;
        }

        public Builder setSourceType(QNSourceType sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public Builder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Builder setMaster(boolean master) {
            this.master = master;
            return this;
        }

        public QNTrackInfo create() {
            return new QNTrackInfo(sourceType, videoFormat, bitrate, master);
        }
    }
}
