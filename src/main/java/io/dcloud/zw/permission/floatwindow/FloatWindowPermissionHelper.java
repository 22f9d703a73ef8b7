/*
 * Checks and requests the right to draw over other apps. The check asks Settings on API 23 (M) and
 * later and returns true below it. The request opens the system overlay settings page for this
 * package and starts it for a result with request code 100.
 */
package io.dcloud.zw.permission.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限助手
 */
public class FloatWindowPermissionHelper {

    private static final int REQUEST_CODE_ALERT_WINDOW = 100;

    /**
     * 是否已授予悬浮窗权限，API 23以下安装时即授予
     */
    public static boolean checkFloatWindowPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * 打开系统悬浮窗授权界面，返回时由 onActivityResult 再次检查
     */
    public static void callSystemAlertWindowPermissionDialog(Activity activity) {
        // The package: URI points the settings page at this app alone, e.g. package:io.dcloud.zw,
        // rather than the list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQUEST_CODE_ALERT_WINDOW);
    }
}
