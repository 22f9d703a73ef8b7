/*
 * Runs the app from launch to a call alert inside Robolectric and prints what each screen shows.
 * It starts the activity named by the launcher intent, grants the runtime permissions that screen
 * asked for and the overlay right, then builds each activity started after that. Finally it sends
 * the call broadcast and prints the texts of the view added last to the window manager.
 */
package io.dcloud.zw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import io.dcloud.zw.config.Config;

import java.util.concurrent.TimeUnit;

/**
 * The app's start, run by the README's start command and not by the test run: Robolectric plays
 * the host, which launches the launcher activity; the user grants what the system prompts ask.
 * Then the push service's part: the call broadcast with the extras given as -D properties.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity is taken from the manifest through the package manager, so the run
        // follows whatever class is declared there.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        System.out.println("launched: " + screen.get().getLocalClassName());

        ShadowActivity.PermissionsRequest prompt = shadowOf(screen.get()).getLastRequestedPermission();
        if (prompt != null) {
            System.out.println("system prompt, user allows: " + String.join(", ", prompt.requestedPermissions));
            shadowOf(app).grantPermissions(prompt.requestedPermissions);
            // Pausing and resuming gives the screen the chance to check its permissions again, as
            // happens when the system prompt closes.
            screen.pause().resume();
        }
        ShadowActivity.IntentForResult overlay = shadowOf(screen.get()).getNextStartedActivityForResult();
        if (overlay != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(overlay.intent.getAction())) {
            System.out.println("overlay settings, user allows: " + overlay.intent.getDataString());
            ShadowSettings.setCanDrawOverlays(true);
            // Delivering the result runs the screen's onActivityResult, where the overlay right is
            // checked again and the next screen may be started.
            shadowOf(screen.get()).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        }
        Intent next;
        // Drains the queue of started activities: intents without a component, such as permission
        // prompts, are skipped, and each named activity is built and set up in turn, so the last
        // one built is the screen left up.
        while ((next = shadowOf(screen.get()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            }
        }
        System.out.println("screen up: " + screen.get().getLocalClassName()
                + " [" + texts(screen.get().findViewById(android.R.id.content)) + "]");

        // With the choreographer paused, animation frames run only as far as the looper clock is
        // moved below.
        ShadowChoreographer.setPaused(true);
        // Every data source is given a 60000 ms duration and no preparation delay, so the alert's
        // ring tone can be set up and played.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // setPackage keeps the broadcast inside this app; a property not given on the command line
        // puts a null extra.
        Intent call = new Intent(Config.ACTION_VIDEO_CALL).setPackage(app.getPackageName());
        for (String extra : new String[]{"roomToken", "mac", "clientId", "memberId", "guid"}) {
            call.putExtra(extra, System.getProperty(extra));
        }
        app.sendBroadcast(call);
        // 100 ms of looper time lets the receiver run and the alert window lay out before its
        // texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The view added last to the window manager is taken as the alert.
        View alert = windowManager.getViews().get(windowManager.getViews().size() - 1);
        System.out.println("alert shows: [" + texts(alert) + "]");
    }

    /**
     * Walks the view tree depth-first and joins the text of each shown TextView, each followed by
     * a space; hidden text views and views that are neither text nor groups add nothing.
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return view.isShown() ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
