package io.dcloud.zw.permission.floatwindow.callback;

import android.support.annotation.NonNull;

public interface OnPermissionCallback {

    /**
     * The callback which is used to handle permission granted result
     *
     * @param permissions The permission need to be checked.
     */
    void onPermissionGranted(@NonNull final String[] permissions);

    /**
     * The callback which is used to handle permission declined result
     *
     * @param permissions The permission need to be checked.
     */
    void onPermissionDeclined(@NonNull final String[] permissions);

    /**
     * 没有要申请的权限
     */
    void onNoPermissionNeeded();

    /**
     * 权限已预先授予
     *
     * @param permission The permission need to be checked.
     */
    void onPermissionPreGranted(@NonNull final String permission);

    /**
     * 显示请求流程解释dialog
     *
     * @param permission The permission need to be checked.
     */
    void onPermissionNeedExplanation(@NonNull final String permission);

    /**
     * 权限确定被拒绝，不在显示允许（不再提醒）按钮
     *
     * @param permission The permission need to be checked.
     */
    void onPermissionReallyDeclined(@NonNull final String permission);
}
