package io.dcloud.zw.permission.floatwindow.callback;

import android.support.annotation.NonNull;

public interface OnActivityPermissionCallback {

    /**
     * Permission result callback
     *
     * @param requestCode  Request code
     * @param permissions  Permissions list
     * @param grantResults Permission granted results
     */
    void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults);

}
