/*
 * Debug output helpers: showToast displays a long toast only when Config.isDebug is set, whereas
 * log always writes to Logcat under the tag "zw".
 */
package io.dcloud.zw.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import io.dcloud.zw.config.Config;

public class DebugHelper {

    /**
     * debug模式下显示toast
     * @param message toast内容
     */
    public static void showToast(Context context, String message) {
        if (Config.isDebug) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * debug输出日志
     * @param message 日志内容
     */
    public static void log(String message) {
        Log.d("zw", message);
    }
}
