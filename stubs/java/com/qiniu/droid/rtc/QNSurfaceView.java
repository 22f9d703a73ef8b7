/* Stand-in for the Qiniu RTC SDK, which no registry here serves: no media, it keeps what the app tells it. */
package com.qiniu.droid.rtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class QNSurfaceView extends SurfaceView {

    public QNSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
