/*
 * Builds EglBase instances, picking EGL 1.4 or EGL 1.0 from device support and the shared
 * context's type, or forcing one of them explicitly.
 */
package org.webrtc;

import javax.microedition.khronos.egl.EGLContext;

public class EglBaseHelper {

	/**
	 * EGL 1.4 is chosen when the device supports it and the shared context is absent or already an
	 * EGL 1.4 context. Every other case falls back to EGL 1.0, which casts the context to that
	 * type.
	 */
	public static EglBase create(EglBase.Context sharedContext, int[] configAttributes) {
		if (EglBase14.isEGL14Supported()
				&& (sharedContext == null || sharedContext instanceof EglBase14.Context)) {
			return new EglBase14((EglBase14.Context) sharedContext, configAttributes);
		} else {
			return new EglBase10((EglBase10.Context) sharedContext, configAttributes);
		}
	}

	/**
	 * No shared context and the plain config attributes.
	 */
	public static EglBase create() {
		return create(null /* shardContext */, EglBase.CONFIG_PLAIN);
	}

	public static EglBase create(EglBase.Context sharedContext) {
		return create(sharedContext, EglBase.CONFIG_PLAIN);
	}

	public static EglBase createEgl10(int[] configAttributes) {
		return new EglBase10(null /* shareContext */, configAttributes);
	}

	/**
	 * Wraps a raw javax EGL context so it can be shared with the new EGL 1.0 instance.
	 */
	public static EglBase createEgl10(EGLContext sharedContext,
			int[] configAttributes) {
		return new EglBase10(new EglBase10.Context(sharedContext), configAttributes);
	}

	public static EglBase createEgl14(int[] configAttributes) {
		return new EglBase14(null /* shareContext */, configAttributes);
	}

	/**
	 * Wraps a raw android.opengl context so it can be shared with the new EGL 1.4 instance.
	 */
	public static EglBase createEgl14(android.opengl.EGLContext sharedContext,
			int[] configAttributes) {
		return new EglBase14(new EglBase14.Context(sharedContext), configAttributes);
	}
}
