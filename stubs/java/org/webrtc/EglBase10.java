/* Stand-in for the WebRTC EGL classes carried by the RTC SDK, which no registry here serves: a renderer, so it keeps the context and config it is given and draws nothing. */
package org.webrtc;

import javax.microedition.khronos.egl.EGLContext;

public class EglBase10 extends EglBase {

    /** Nothing is drawn here, so the EGL context is not kept. */
    public static class Context implements EglBase.Context {
        public Context(EGLContext eglContext) {
        }
    }

    public EglBase10(Context sharedContext, int[] configAttributes) {
        super(sharedContext, configAttributes);
    }
}
