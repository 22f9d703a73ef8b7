/*
 * Static helpers used across the app: list-to-array conversion, short toasts, a null check over
 * any number of objects, and a foreground test that looks for this package's name among the
 * running processes.
 */
package io.dcloud.zw.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import java.util.List;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * Unboxes each element into a new array of the same length; a null element throws
     * NullPointerException while unboxing.
     */
    public static int[] IntegerList2IntArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * @return 所有对象均不为null时为true
     */
    public static boolean isAllEffectObjects(Object... objects) {
        // With no arguments the loop never runs and the result is true.
        for (Object object : objects) {
            if (object == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return app进程不在前台时为true
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses may return null; that case, and a list without this package's
        // process, both count as background.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    // Only IMPORTANCE_FOREGROUND counts as foreground; visible or service
                    // importance reads as background.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }
}
