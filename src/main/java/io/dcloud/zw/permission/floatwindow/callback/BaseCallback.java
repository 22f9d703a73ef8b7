package io.dcloud.zw.permission.floatwindow.callback;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

/**
 * 所有callback的父类.
 * 增加[当前权限请求任务完成，将请求下一个权限]回调接口。
 */
public interface BaseCallback {
    /**
     * Statusbar color changed
     *
     * @param color The color is updated
     */
    void onStatusBarColorChange(@ColorInt final int color);

    /**
     * Permission request
     *
     * @param permission    The permission is going to request
     * @param isFirstDenied The permission is firstly denied or not.
     */
    void onPermissionRequest(@NonNull final String permission, final boolean isFirstDenied);

    /**
     * Permission skipped
     *
     * @param permission The permission is skipped to request
     */
    void onSkip(@NonNull final String permission);

    /**
     * Next permission
     *
     * @param permission Next permission
     */
    void onNext(@NonNull final String permission);

}
