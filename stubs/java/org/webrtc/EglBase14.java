/* Stand-in for the WebRTC EGL classes carried by the RTC SDK, which no registry here serves: a renderer, so it keeps the context and config it is given and draws nothing. */
package org.webrtc;

import android.opengl.EGLContext;
import android.os.Build;

public class EglBase14 extends EglBase {

    /** Nothing is drawn here, so the EGL context is not kept. */
    public static class Context implements EglBase.Context {
        public Context(EGLContext eglContext) {
        }
    }

    /** EGL 1.4 came with API 18. */
    public static boolean isEGL14Supported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public EglBase14(Context sharedContext, int[] configAttributes) {
        super(sharedContext, configAttributes);
    }
}
