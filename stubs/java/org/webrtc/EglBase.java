/* Stand-in for the WebRTC EGL classes carried by the RTC SDK, which no registry here serves: a renderer, so it keeps the context and config it is given and draws nothing. */
package org.webrtc;

public abstract class EglBase {
    public static final int[] CONFIG_PLAIN = {};

    public interface Context {
    }

    final Context sharedContext;
    final int[] configAttributes;

    EglBase(Context sharedContext, int[] configAttributes) {
        this.sharedContext = sharedContext;
        this.configAttributes = configAttributes;
    }
}
