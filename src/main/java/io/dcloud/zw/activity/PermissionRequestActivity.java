/*
 * Keeps asking for runtime permissions until the user grants them, then opens the main screen. On
 * every resume, applyPermissions passes four permission items (location, camera, phone call,
 * microphone) to PermissionHelper. When all four are granted, the callback checks the
 * floating-window permission and sends the user to the system screen for it if it is missing. Once
 * that is granted too, MainActivity starts and this screen finishes. A refusal leaves the screen
 * open, and the next resume or activity result asks again.
 */
package io.dcloud.zw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import io.dcloud.zw.R;
import io.dcloud.zw.permission.PermissionHelper;
import io.dcloud.zw.permission.floatwindow.FloatWindowPermissionHelper;

public class PermissionRequestActivity extends Activity {

    /**
     * Built in onCreate, so it exists before the first onResume calls applyPermissions.
     */
    private PermissionHelper permissionHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_permisson);
        permissionHelper = new PermissionHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a system permission dialog or a settings screen
        // repeats the whole check until everything is granted.
        applyPermissions();
    }

    /**
     * 授予权限
     * */
    private void applyPermissions(){

        // Each item pairs a display name from string resources with a permission type and the
        // request code PermissionHelper uses for it.
        PermissionHelper.PermissionRequestItem[] permissions = new PermissionHelper.PermissionRequestItem[]{
                new PermissionHelper.PermissionRequestItem(getString(R.string.location),
                        PermissionHelper.PermissionType.PERMISSION_ACCESS_FINE_LOCATION, PermissionHelper.PermissionRequestCode.LOCATION_CODE),
                new PermissionHelper.PermissionRequestItem(getString(R.string.camera),
                        PermissionHelper.PermissionType.PERMISSION_CAMERA, PermissionHelper.PermissionRequestCode.CAMERA_CODE),
                new PermissionHelper.PermissionRequestItem(getString(R.string.call_phone),
                        PermissionHelper.PermissionType.PERMISSION_CALL_PHONE, PermissionHelper.PermissionRequestCode.CALL_PHONE_CODE),
                new PermissionHelper.PermissionRequestItem(getString(R.string.microphone),
                        PermissionHelper.PermissionType.PERMISSION_RECORD_AUDIO,PermissionHelper.PermissionRequestCode.RECORD_AUDIO_CODE)
        };
        permissionHelper.applyPermissions(permissions, new PermissionHelper.PermissionsAllGrantedCallback() {
            @Override
            public void onPermissionsAllGrantedSuccess(Object args) {
                //获取悬浮窗权限
                if (!FloatWindowPermissionHelper.checkFloatWindowPermission(PermissionRequestActivity.this)) {
                    //跳转悬浮窗授权界面
                    FloatWindowPermissionHelper.callSystemAlertWindowPermissionDialog(PermissionRequestActivity.this);
                } else {
                    // Reached only when all four permissions and the floating-window permission
                    // are granted; finish() removes this screen so Back does not return to it.
                    Intent intent = new Intent(PermissionRequestActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

            }

            @Override
            public void onPermissionsAllGrantedFail(Object args) {
                //权限拒绝，不做任何操作
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rechecks after the floating-window settings screen returns, whatever the request or
        // result code.
        applyPermissions();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
