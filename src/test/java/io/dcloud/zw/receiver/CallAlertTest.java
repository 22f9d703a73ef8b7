/*
 * Robolectric tests of the call broadcast's receiver and the floating alert it shows through
 * CallingViewHelper. Each test sends the broadcast, then inspects the window manager's views, the
 * ring player kept in the helper's private mediaPlayer field, the vibrator shadow, toasts, started
 * activities and requests reaching a MockWebServer on the zw.api.baseUrl port. Setup clears the
 * helper's static instance and isOnCalling, grants the overlay right and marks the app as
 * foreground, since each of these changes which alert or screen a call produces.
 */
package io.dcloud.zw.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import io.dcloud.zw.R;
import io.dcloud.zw.activity.PermissionRequestActivity;
import io.dcloud.zw.activity.VideoChatActivity;
import io.dcloud.zw.config.Config;
import io.dcloud.zw.view.CallingViewHelper;

import java.net.InetAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 2 and 3: the incoming call alert and its actions, from the push service's broadcast. */
@RunWith(RobolectricTestRunner.class)
public class CallAlertTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // The app posts closeKSDJ to this fixed port, taken from zw.api.baseUrl.
        server.start(InetAddress.getByName("127.0.0.1"), URI.create(System.getProperty("zw.api.baseUrl")).getPort());
        // The header's fade-in repeats for ever: frames run only as the clock is moved on, below.
        ShadowChoreographer.setPaused(true);
        // CallingViewHelper keeps a static instance; clearing it means each test starts with no
        // alert, ring or countdown from an earlier one.
        ReflectionHelpers.setStaticField(CallingViewHelper.class, "instance", null);
        Config.isOnCalling = false;
        ShadowSettings.setCanDrawOverlays(true);
        // A tone longer than each test: Robolectric's player does not rewind when restarted at its end.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Every test starts in the foreground; the background test switches this off itself.
        inForeground(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void inForeground(boolean foreground) {
        // A single process entry named after this package is all the activity manager reports, so
        // its importance alone decides foreground (IMPORTANCE_FOREGROUND) or background
        // (IMPORTANCE_CACHED).
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** The push service's broadcast for call guid. */
    private void call(String guid) {
        // setPackage limits the broadcast to this app's own receiver.
        app.sendBroadcast(new Intent(Config.ACTION_VIDEO_CALL).setPackage(app.getPackageName())
                .putExtra("roomToken", "room-" + guid).putExtra("mac", "AA:BB").putExtra("clientId", "client1")
                .putExtra("memberId", "member1").putExtra("guid", guid));
        // A few frames, in which the window lays its view out.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** Moves the clock on in small steps, so that the window's frames and the countdown both run. */
    private static void advance(long ms) {
        // Lengths are rounded up to whole 100 ms steps: 30000 ms is 300 steps, 250 ms would be 3.
        for (long step = 0; step < ms; step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    private List<View> overlays() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private void click(int id) {
        // Buttons are looked up in the first overlay, the single alert these tests expect.
        overlays().get(0).findViewById(id).performClick();
        // idle() runs everything already due on the main looper after the click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowVibrator vibrator() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
    }

    private MediaPlayer ring() {
        // Read from the helper's private field; it is null once the ring has been stopped.
        return ReflectionHelpers.getField(CallingViewHelper.getInstance(app), "mediaPlayer");
    }

    private void assertAnswered(String guid) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("room-" + guid, intent.getStringExtra("roomToken"));
        assertEquals("AA:BB", intent.getStringExtra("mac"));
        assertEquals("client1", intent.getStringExtra("clientId"));
        assertEquals("member1", intent.getStringExtra("memberId"));
        assertEquals(guid, intent.getStringExtra("guid"));
        // Answering also removes the alert and drops the ring player.
        assertTrue(overlays().isEmpty());
        assertNull(ring());
    }

    @Test
    public void foregroundCallRingsAndVibratesReplacesTheAlertUpAndTimesOut() {
        call("g1");
        // A second call while the first alert is up replaces it: still one view, but not the same
        // one.
        View first = overlays().get(0);
        call("g2");
        assertEquals(1, overlays().size());
        assertNotSame(first, overlays().get(0));
        assertEquals(app.getString(R.string.incoming_call), ((TextView) overlays().get(0).findViewById(R.id.content)).getText());
        assertTrue(ring().isPlaying());
        assertTrue(vibrator().isVibrating());
        // Vibration follows Config.Vibrator_Pattern with repeat index 1, so after one pass it
        // loops from the pattern's second entry.
        assertArrayEquals(Config.Vibrator_Pattern, vibrator().getPattern());
        assertEquals(1, vibrator().getRepeat());

        // The first play of the tone ends: it plays on, looping.
        shadowOf(ring()).invokeCompletionListener();
        assertTrue(ring().isPlaying());
        assertTrue(ring().isLooping());
        // After 30000 ms of countdown the alert times out: exactly one ack-timeout toast, the
        // alert removed, ring and vibration stopped.
        advance(30000);
        assertEquals(app.getString(R.string.video_call_ack_timeout), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(overlays().isEmpty());
        assertNull(ring());
        assertFalse(vibrator().isVibrating());
    }

    @Test
    public void backgroundCallShowsTheBarAndATapAnswers() {
        inForeground(false);
        call("g1");
        View bar = overlays().get(0);
        // In the background the alert is a bar without the content text, and tapping the whole bar
        // answers.
        assertNull(bar.findViewById(R.id.content));
        assertTrue(ring().isPlaying());
        bar.performClick();
        assertAnswered("g1");
    }

    @Test
    public void callDuringACallAsksForANewSessionAndItsHangUpIsNotReported() throws Exception {
        // With isOnCalling set the alert asks for a new session, and hanging it up only dismisses
        // it: nothing reaches the server within 1 s.
        Config.isOnCalling = true;
        call("g1");
        assertEquals(app.getString(R.string.ask_new_session), ((TextView) overlays().get(0).findViewById(R.id.content)).getText());
        click(R.id.btnHangup);
        assertTrue(overlays().isEmpty());
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }

    @Test
    public void withoutOverlayPermissionTheCallOpensThePermissionScreen() {
        // Without the overlay right no alert is drawn and the permission screen is started
        // instead, with FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started
        // from a context that is not an activity.
        ShadowSettings.setCanDrawOverlays(false);
        call("g1");
        assertTrue(overlays().isEmpty());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void closeDismissesAndStopsTheRing() {
        call("g1");
        // Close dismisses without a report and cancels the countdown: 30 s later no timeout toast
        // has been shown.
        click(R.id.btnClose);
        assertTrue(overlays().isEmpty());
        assertNull(ring());
        assertFalse(vibrator().isVibrating());
        advance(30000);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void hangUpDismissesAndReportsTheCallClosed() throws Exception {
        call("g1");
        click(R.id.btnHangup);
        assertTrue(overlays().isEmpty());
        assertNull(ring());
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // Hang-up posts a form to closeKSDJ carrying the call's ids, with the colon in mac encoded
        // as %3A.
        assertEquals("/zhzw_api/zhiguo/closeKSDJ", request.getPath());
        assertEquals("POST", request.getMethod());
        String form = request.getBody().readUtf8();
        for (String field : new String[]{"memberId=member1", "clientId=client1", "mac=AA%3ABB", "guid=g1"}) {
            assertTrue(form, form.contains(field));
        }
    }

    @Test
    public void answerOpensTheVideoChatWithTheCallsExtras() {
        call("g1");
        // The speaker button on the alert answers the call.
        click(R.id.btnSpeaker);
        assertAnswered("g1");
    }
}
