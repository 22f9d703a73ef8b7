/* Stand-in for the Permissions4M runtime-permission library, which no registry here serves. */
package com.joker.api;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.joker.api.wrapper.ListenerWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks each permission on the activity: a granted one reports permissionGranted; one that needs a
 * rationale goes to the custom rationale listener, else permissionRationale; one asked for before
 * and still refused reports permissionDenied; the rest are asked from the system. After
 * requestOnRationale() every missing one is asked from the system. No result is forwarded: the
 * activity sees it on its next check.
 */
public class Permissions4M {
    private static final String ASKED_PREFERENCES = "permissions4m_asked";

    private final Activity activity;
    private String[] permissions = {};
    private int[] requestCodes = {};
    private ListenerWrapper.PermissionRequestListener requestListener;
    private ListenerWrapper.PermissionCustomRationaleListener customRationaleListener;
    private boolean onRationale;

    private Permissions4M(Activity activity) {
        this.activity = activity;
    }

    public static Permissions4M get(Activity activity) {
        return new Permissions4M(activity);
    }

    public Permissions4M requestPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Permissions4M requestCodes(int... requestCodes) {
        this.requestCodes = requestCodes;
        return this;
    }

    public Permissions4M requestListener(ListenerWrapper.PermissionRequestListener listener) {
        requestListener = listener;
        return this;
    }

    public Permissions4M requestCustomRationaleListener(ListenerWrapper.PermissionCustomRationaleListener listener) {
        customRationaleListener = listener;
        return this;
    }

    public Permissions4M requestOnRationale() {
        onRationale = true;
        return this;
    }

    public void request() {
        SharedPreferences asked = activity.getSharedPreferences(ASKED_PREFERENCES, Activity.MODE_PRIVATE);
        List<String> toAsk = new ArrayList<>();
        int askCode = 0;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int code = requestCodes[i];
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                if (requestListener != null) {
                    requestListener.permissionGranted(code);
                }
            } else if (!onRationale && activity.shouldShowRequestPermissionRationale(permission)) {
                if (customRationaleListener != null) {
                    customRationaleListener.permissionCustomRationale(code);
                } else if (requestListener != null) {
                    requestListener.permissionRationale(code);
                }
            } else if (!onRationale && asked.getBoolean(permission, false)) {
                if (requestListener != null) {
                    requestListener.permissionDenied(code);
                }
            } else {
                if (toAsk.isEmpty()) {
                    askCode = code;
                }
                toAsk.add(permission);
                asked.edit().putBoolean(permission, true).apply();
            }
        }
        if (!toAsk.isEmpty()) {
            activity.requestPermissions(toAsk.toArray(new String[0]), askCode);
        }
    }
}
