/*
 * Robolectric tests of PermissionRequestActivity's checks. Each test grants a chosen set of
 * runtime permissions and sets the overlay right before the screen is set up, then reads which
 * activity it started, which permission it asked for under which request code, and which toast it
 * showed. A pause and resume plays the return from a system prompt. The last test calls
 * PermissionHelper directly with an empty request list.
 */
package io.dcloud.zw.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import io.dcloud.zw.permission.PermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Grants and the overlay right must be set before setup, since the screen checks them while it
     * is set up; calling with no granted permissions leaves every runtime permission missing.
     */
    private ActivityController<PermissionRequestActivity> start(boolean overlay, String... granted) {
        shadowOf(app).grantPermissions(granted);
        ShadowSettings.setCanDrawOverlays(overlay);
        return Robolectric.buildActivity(PermissionRequestActivity.class).setup();
    }

    /** The next activity of this app that the screen started, passing over the system's permission prompts. */
    private String startedActivity(ActivityController<PermissionRequestActivity> controller) {
        // Permission prompts appear as started intents without a component, so they are skipped
        // until an intent naming an activity turns up or the queue is empty.
        Intent intent;
        do {
            intent = shadowOf(controller.get()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void allGrantedWithOverlayOpensMainActivity() {
        // With all four runtime permissions and the overlay right granted, the screen goes
        // straight to MainActivity and finishes itself.
        ActivityController<PermissionRequestActivity> controller = start(true, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO);
        assertEquals(MainActivity.class.getName(), startedActivity(controller));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void missingOverlayOpensItsSettingsAndChecksAgainOnReturn() {
        ActivityController<PermissionRequestActivity> controller = start(false, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO);
        // With only the overlay right missing, the screen opens its settings page for a result and
        // stays open instead of moving on.
        ShadowActivity.IntentForResult settings = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals("package:io.dcloud.zw", settings.intent.getDataString());
        assertFalse(controller.get().isFinishing());

        ShadowSettings.setCanDrawOverlays(true);
        // Result code 0 is RESULT_CANCELED, yet the screen still moves on, because it checks
        // canDrawOverlays again rather than the result code.
        shadowOf(controller.get()).receiveResult(settings.intent, 0, null);
        assertEquals(MainActivity.class.getName(), startedActivity(controller));
    }

    @Test
    public void missingPermissionIsAskedAndItsGrantIsToldOnNextResume() {
        ActivityController<PermissionRequestActivity> controller = start(true, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO);
        // CAMERA is the one permission of the four not granted, so it alone is requested, under
        // CAMERA_CODE.
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        assertEquals(PermissionHelper.PermissionRequestCode.CAMERA_CODE.getValue(), asked.requestCode);
        // While a request is pending, no other screen is started.
        assertNull(startedActivity(controller));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant is only noticed on the next resume, which shows the success toast and then
        // opens MainActivity.
        controller.pause().resume();
        assertEquals("相机权限申请成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), startedActivity(controller));
    }

    @Test
    public void refusedPermissionIsToldThenAskedAgainAfterRationale() {
        ActivityController<PermissionRequestActivity> controller = start(true, Manifest.permission.CALL_PHONE,
                Manifest.permission.RECORD_AUDIO);
        // Location and camera are missing here; a resume without new grants leaves a camera
        // failure toast as the latest.
        controller.pause().resume();
        assertEquals("相机权限申请失败", ShadowToast.getTextOfLatestToast());

        // Once the system reports that a rationale should be shown for CAMERA, the next resume
        // asks for it again under the same code instead of only toasting, and still no screen is
        // started.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        controller.pause().resume();
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        assertEquals(PermissionHelper.PermissionRequestCode.CAMERA_CODE.getValue(), asked.requestCode);
        assertNull(startedActivity(controller));
    }

    @Test
    public void emptyRequestListReportsFailure() {
        // A one-element array lets the anonymous callback store what it is handed.
        final Object[] failure = new Object[1];
        // An empty item array is treated as missing parameters: the helper calls the fail branch
        // with its message rather than reporting zero requests as all granted.
        new PermissionHelper(start(true).get()).applyPermissions(new PermissionHelper.PermissionRequestItem[0],
                new PermissionHelper.PermissionsAllGrantedCallback() {
                    @Override
                    public void onPermissionsAllGrantedSuccess(Object object) {
                    }

                    @Override
                    public void onPermissionsAllGrantedFail(Object object) {
                        failure[0] = object;
                    }
                });
        assertEquals("paramters are null", failure[0]);
    }
}
