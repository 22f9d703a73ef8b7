/*
 * Launches each WeChat entry activity through Robolectric with an intent like the one WeChat's
 * callback sends, and checks that it finishes during setup; the pay entry must also set
 * RESULT_CANCELED.
 */
package io.dcloud.zw.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 12: the WeChat entries open as WeChat's callback opens them, and close; pay answers not paid. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private static Intent callback(Class<?> entry) {
        // The explicit class name targets the entry directly, and FLAG_ACTIVITY_NEW_TASK matches a
        // launch from outside the app.
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), entry.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void signInEntryCloses() {
        // setup drives the activity through create, start and resume, so isFinishing shows that
        // finish was called along the way.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, callback(WXEntryActivity.class)).setup().get().isFinishing());
    }

    @Test
    public void payEntryAnswersNotPaidAndCloses() {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, callback(WXPayEntryActivity.class)).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(entry).getResultCode());
    }
}
