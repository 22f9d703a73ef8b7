package io.dcloud.zw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import io.dcloud.zw.R;
import io.dcloud.zw.config.Config;
import io.dcloud.zw.utils.SharedPreferenceUtil;

import java.net.InetAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 4 to 8: the video chat screen, through the RTC stand-in and a property server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class VideoChatActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /** What the server answers to videoOpenDoor; every other path gets code 200. */
    private volatile MockResponse doorAnswer;

    @Before
    public void setUp() throws Exception {
        // The dispatcher runs on the server's thread and matches by path suffix; the volatile
        // doorAnswer lets it see the answer the test thread set just before the tap.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().endsWith("/videoOpenDoor") ? doorAnswer
                        : new MockResponse().setBody("{\"code\":200,\"msg\":\"ok\"}");
            }
        });
        // Binding the fixed port taken from zw.api.baseUrl is what routes the app's requests here,
        // so that port must be free for every test.
        server.start(InetAddress.getByName("127.0.0.1"), URI.create(System.getProperty("zw.api.baseUrl")).getPort());
        // The header's fade-in repeats for ever: frames run only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        // Both flags are static, so a call or alpha mode left by one test would change how the
        // next screen behaves.
        Config.isOnCalling = false;
        Config.isAlphaVersion = false;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static Intent call(String guid) {
        // The extras follow from guid: roomToken is room- plus guid, e.g. room-g1 for g1, and the
        // other three are fixed, which lets assertions rebuild them.
        return new Intent(RuntimeEnvironment.getApplication(), VideoChatActivity.class)
                .putExtra("roomToken", "room-" + guid).putExtra("mac", "AA:BB").putExtra("clientId", "client1")
                .putExtra("memberId", "member1").putExtra("guid", guid);
    }

    /** Answers the call: the screen opens and, on resume, joins the room. */
    private ActivityController<VideoChatActivity> answer(String guid) throws Exception {
        ActivityController<VideoChatActivity> controller = Robolectric.buildActivity(VideoChatActivity.class, call(guid)).setup();
        // After setup the screen joins once the frames have run, and its checkKSDJReceive report
        // is then awaited for up to 5 seconds.
        frames();
        assertReported("checkKSDJReceive", guid);
        return controller;
    }

    /** A few frames, in which the window lays its views out and what waits for them runs. */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    private void assertReported(String action, String guid) throws Exception {
        // takeRequest hands requests back in the order they arrived and returns null after the
        // timeout, so a missing report fails at getPath.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/zhzw_api/zhiguo/" + action, request.getPath());
        String form = request.getBody().readUtf8();
        // The body is form-encoded, so the colon in AA:BB arrives as AA%3ABB.
        for (String field : new String[]{"memberId=member1", "clientId=client1", "mac=AA%3ABB", "guid=" + guid}) {
            assertTrue(form, form.contains(field));
        }
    }

    private static QNRTCEngine engine(ActivityController<VideoChatActivity> controller) {
        // engine is a private field of the activity and is read by reflection.
        return ReflectionHelpers.getField(controller.get(), "engine");
    }

    private static int iconOf(ActivityController<VideoChatActivity> controller, int button) {
        // The drawable's shadow records the resource it was created from, which tells which icon
        // the button currently shows.
        return shadowOf(((ImageView) controller.get().findViewById(button)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the unlock button and waits, the clock moving on, until the dialog shows the server's verdict. */
    private LoadingDialog openDoor(ActivityController<VideoChatActivity> controller, MockResponse answer) throws Exception {
        doorAnswer = answer;
        controller.get().findViewById(R.id.btnUnLock).performClick();
        LoadingDialog dialog = (LoadingDialog) ShadowDialog.getLatestDialog();
        // The loading dialog shows opening_door before the server has answered.
        assertEquals(app.getString(R.string.opening_door), dialog.getText().toString());
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/zhzw_api/zhiguo/videoOpenDoor", request.getPath());
        String form = request.getBody().readUtf8();
        assertTrue(form, form.contains("memberId=member1") && form.contains("guid=door"));
        // Polls up to 500 times, each 10 ms of real time plus 100 ms of looper time, so the reply
        // from the network thread can reach the main looper; it stops as soon as the text changes,
        // or after about 5 s of real time.
        for (int i = 0; i < 500 && dialog.getText().toString().equals(app.getString(R.string.opening_door)); i++) {
            Thread.sleep(10);
            frames();
        }
        return dialog;
    }

    @Test
    public void answeredCallJoinsReportsAndPublishesMutedThenShowsTheRemoteStream() throws Exception {
        ActivityController<VideoChatActivity> controller = answer("g1");
        QNRTCEngine engine = engine(controller);
        // The join used the call's roomToken, and isOnCalling is set for the length of the call.
        assertEquals("room-g1", engine.getRoomToken());
        assertTrue(Config.isOnCalling);
        // Two local tracks are published and both start muted; the speaker test reads index 1 as
        // the audio track.
        assertEquals(2, engine.getPublishedTracks().size());
        for (QNTrackInfo track : engine.getPublishedTracks()) {
            assertTrue(track.isMuted());
        }

        VideoChatActivity activity = controller.get();
        Chronometer timer = activity.findViewById(R.id.chat_timer);
        // The timer stays hidden until the remote side publishes its camera; then the background
        // layout hides and the timer shows.
        assertEquals(View.GONE, timer.getVisibility());
        activity.onRemotePublished("door", Arrays.asList(engine.createTrackInfoBuilder().setSourceType(QNSourceType.VIDEO_CAMERA).create()));
        assertEquals(View.GONE, activity.findViewById(R.id.bg_layout).getVisibility());
        assertEquals(View.VISIBLE, timer.getVisibility());
        // A base 3725000 ms back is 3725 s, that is 1 h 2 min 5 s, which the tick listener writes
        // with hours as 01:02:05.
        timer.setBase(System.currentTimeMillis() - 3725000);
        timer.getOnChronometerTickListener().onChronometerTick(timer);
        assertEquals("01:02:05", timer.getText().toString());

        QNTrackInfo video = engine.createTrackInfoBuilder().setSourceType(QNSourceType.VIDEO_CAMERA).create();
        QNTrackInfo audio = engine.createTrackInfoBuilder().setSourceType(QNSourceType.AUDIO).create();
        // Of the subscribed tracks only the video one is bound to the remote surface view; the
        // audio track gets no render window.
        activity.onSubscribed("door", Arrays.asList(audio, video));
        assertSame(activity.findViewById(R.id.remote_surface_view), video.getRenderWindow());
        assertNull(audio.getRenderWindow());

        // The remote user leaving ends the call as a hang-up does: closeKSDJ is reported, the
        // screen finishes and isOnCalling is cleared.
        activity.onRemoteUserLeft("door");
        assertReported("closeKSDJ", "g1");
        assertTrue(activity.isFinishing());
        assertFalse(Config.isOnCalling);
    }

    @Test
    public void emptyRoomTokenEndsTheScreen() {
        // Only create runs: with an empty roomToken the screen finishes during onCreate, before
        // any join.
        VideoChatActivity activity = Robolectric.buildActivity(VideoChatActivity.class, call("g1").putExtra("roomToken", "")).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newCallDuringACallLeavesTheOldRoomAndJoinsTheNewOne() throws Exception {
        ActivityController<VideoChatActivity> controller = answer("g1");
        // Back from the background the call goes on in the room it joined.
        controller.pause().resume();
        frames();
        assertEquals(2, engine(controller).getPublishedTracks().size());
        Chronometer timer = controller.get().findViewById(R.id.chat_timer);
        // Made visible by hand so that the reset to GONE for the new call can be seen.
        timer.setVisibility(View.VISIBLE);
        // As the system hands a new intent to a running screen: paused, new intent, resumed.
        controller.pause().newIntent(call("g2")).resume();
        assertReported("closeKSDJ", "g1");
        assertEquals(View.GONE, timer.getVisibility());
        frames();
        assertReported("checkKSDJReceive", "g2");
        assertEquals("room-g2", engine(controller).getRoomToken());
        assertEquals(2, engine(controller).getPublishedTracks().size());
        assertTrue(Config.isOnCalling);
        // No further request within 1 s: the switch sends exactly one close and one receive.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));

        // Destroying the screen clears isOnCalling even without a hang-up.
        controller.pause().stop().destroy();
        assertFalse(Config.isOnCalling);
    }

    @Test
    public void openingTheDoorSucceedsOnceThenOnlyTellsItIsOpen() throws Exception {
        ActivityController<VideoChatActivity> controller = answer("door");
        // A newline inside the JSON body still counts as code 200.
        LoadingDialog dialog = openDoor(controller, new MockResponse().setBody("{\"code\":200,\n\"msg\":\"ok\"}"));
        assertEquals(app.getString(R.string.open_door_success), dialog.getText().toString());
        // After success the button shows the unlock icon and is disabled.
        assertEquals(R.drawable.unlock, iconOf(controller, R.id.btnUnLock));
        assertFalse(controller.get().findViewById(R.id.btnUnLock).isEnabled());
        // The dialog closes by itself within 2 s of looper time after showing the verdict.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());

        // performClick runs the listener even on a disabled view, so the second tap reaches the
        // handler, which only toasts door_opened_tip and sends nothing.
        controller.get().findViewById(R.id.btnUnLock).performClick();
        assertEquals(app.getString(R.string.door_opened_tip), ShadowToast.getTextOfLatestToast());
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }

    @Test
    public void anyOtherAnswerShowsFailure() throws Exception {
        ActivityController<VideoChatActivity> controller = answer("door");
        // Three kinds of failure: a code other than 200, a body that is not JSON, and an HTTP 500;
        // each shows open_door_fail and leaves the lock icon and an enabled button, so the same
        // screen can try again.
        for (MockResponse answer : new MockResponse[]{new MockResponse().setBody("{\"code\":403,\"msg\":\"no\"}"),
                new MockResponse().setBody("not json"), new MockResponse().setResponseCode(500)}) {
            LoadingDialog dialog = openDoor(controller, answer);
            assertEquals(app.getString(R.string.open_door_fail), dialog.getText().toString());
            assertEquals(R.drawable.lock, iconOf(controller, R.id.btnUnLock));
            assertTrue(controller.get().findViewById(R.id.btnUnLock).isEnabled());
        }
    }

    @Test
    public void speakerButtonUnmutesAndMutesTheLocalAudio() throws Exception {
        ActivityController<VideoChatActivity> controller = answer("g1");
        // Index 1 of the published tracks is taken as the local audio track.
        QNTrackInfo audio = engine(controller).getPublishedTracks().get(1);
        // The speaker button toggles: the first tap unmutes and shows the unaccept icon, the
        // second mutes again and shows accept.
        controller.get().findViewById(R.id.btnSpeaker).performClick();
        assertFalse(audio.isMuted());
        assertEquals(R.drawable.unaccept, iconOf(controller, R.id.btnSpeaker));
        controller.get().findViewById(R.id.btnSpeaker).performClick();
        assertTrue(audio.isMuted());
        assertEquals(R.drawable.accept, iconOf(controller, R.id.btnSpeaker));
    }

    @Test
    public void hangUpCloseTheCloseAreaAndBackEndTheCall() throws Exception {
        // 0 marks the back-key case; every way out leaves the room, so the room token becomes
        // null, clears isOnCalling, reports closeKSDJ and finishes the screen.
        for (int button : new int[]{R.id.btnHangup, R.id.btnClose, R.id.closeArea, 0}) {
            // A fresh screen answers g1 for each way out, so each closeKSDJ is awaited right after
            // its own checkKSDJReceive.
            ActivityController<VideoChatActivity> controller = answer("g1");
            if (button == 0) {
                controller.get().onBackPressed();
            } else {
                controller.get().findViewById(button).performClick();
            }
            assertNull(engine(controller).getRoomToken());
            assertFalse(Config.isOnCalling);
            assertReported("closeKSDJ", "g1");
            assertTrue(controller.get().isFinishing());
        }
    }

    @Test
    public void alphaBuildsCountEachResumeUpToTheTrialLimit() throws Exception {
        // In alpha builds the stored useCount rises by one on each resume while it is below 200:
        // 198 becomes 199 on the first resume and 200 on the second. The third resume finds the
        // limit reached, shows the trial-exceeded dialog and leaves the count at 200.
        Config.isAlphaVersion = true;
        SharedPreferenceUtil.putInt(app, "useCount", 198);
        ActivityController<VideoChatActivity> controller = answer("g1");
        assertEquals(199, SharedPreferenceUtil.getInt(app, "useCount"));
        controller.pause().resume();
        assertEquals(200, SharedPreferenceUtil.getInt(app, "useCount"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        controller.pause().resume();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("已超过试用次数", shadowOf(dialog).getMessage().toString());
        assertEquals(200, SharedPreferenceUtil.getInt(app, "useCount"));
    }
}
