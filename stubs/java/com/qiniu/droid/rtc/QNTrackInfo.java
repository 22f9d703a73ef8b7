/* Stand-in for the Qiniu RTC SDK, which no registry here serves: no media, it keeps what the app tells it. */
package com.qiniu.droid.rtc;

public class QNTrackInfo {
    final QNSourceType sourceType;
    boolean muted;
    QNSurfaceView renderWindow;

    QNTrackInfo(QNSourceType sourceType) {
        this.sourceType = sourceType;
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

    /** Only the source type is kept: no media is encoded here. */
    public static class Builder {
        private QNSourceType sourceType;

        public Builder setVideoEncodeFormat(QNVideoFormat videoFormat) {
            return this;
        }

        public Builder setSourceType(QNSourceType sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public Builder setBitrate(int bitrate) {
            return this;
        }

        public Builder setMaster(boolean master) {
            return this;
        }

        public QNTrackInfo create() {
            return new QNTrackInfo(sourceType);
        }
    }
}
