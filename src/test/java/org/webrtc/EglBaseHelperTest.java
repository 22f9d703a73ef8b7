/*
 * Calls every EglBaseHelper factory and checks which EglBase subclass it returns. It also checks
 * that the shared context and config array reach the object as the very references passed in.
 */
package org.webrtc;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 11: each factory gives the EGL 1.4 or EGL 1.0 object that its comments say. The EGL contexts
 * wrapped are null: here no native EGL loads.
 */
@RunWith(RobolectricTestRunner.class)
public class EglBaseHelperTest {
    /**
     * A distinct array, so assertSame on configAttributes proves the factory passes the caller's
     * array through rather than a copy.
     */
    private final int[] config = {1};

    @Test
    public void factoriesPickEgl14WhereTheyCanAndEgl10Otherwise() {
        EglBase plain = EglBaseHelper.create();
        assertTrue(plain instanceof EglBase14);
        assertNull(plain.sharedContext);
        assertSame(EglBase.CONFIG_PLAIN, plain.configAttributes);

        EglBase14.Context context14 = new EglBase14.Context(null);
        // The kind of shared context picks the subclass: a 1.4 context gives EglBase14, and below
        // a 1.0 context gives EglBase10 even though 1.4 was available for the plain call.
        EglBase shares14 = EglBaseHelper.create(context14);
        assertTrue(shares14 instanceof EglBase14);
        assertSame(context14, shares14.sharedContext);

        EglBase10.Context context10 = new EglBase10.Context(null);
        EglBase shares10 = EglBaseHelper.create(context10, config);
        assertTrue(shares10 instanceof EglBase10);
        assertSame(context10, shares10.sharedContext);
        assertSame(config, shares10.configAttributes);

        assertTrue(EglBaseHelper.createEgl10(config) instanceof EglBase10);
        // Given a null context, the explicit 1.0 and 1.4 factories still supply a non-null Context
        // of their own kind, since instanceof is false for null.
        EglBase wraps10 = EglBaseHelper.createEgl10(null, config);
        assertTrue(wraps10 instanceof EglBase10 && wraps10.sharedContext instanceof EglBase10.Context);
        assertTrue(EglBaseHelper.createEgl14(config) instanceof EglBase14);
        EglBase wraps14 = EglBaseHelper.createEgl14(null, config);
        assertTrue(wraps14 instanceof EglBase14 && wraps14.sharedContext instanceof EglBase14.Context);
    }
}
