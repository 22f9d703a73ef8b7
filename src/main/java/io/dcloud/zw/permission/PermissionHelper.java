/*
 * Checks and requests Android runtime permissions for the camera, fine location, phone calls and
 * audio recording on behalf of one Activity. The constructor records whether each of the four is
 * already held. applyPermissions turns an array of request items into parallel permission and
 * request-code arrays and hands them to Permissions4M. Its grant, denial and rationale callbacks
 * map each integer code back through PermissionRequestCode to show a localized toast, and a custom
 * rationale re-requests that single permission through callPermissionDialog. The caller's callback
 * reports success only once every requested permission is held.
 */
package io.dcloud.zw.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.joker.api.Permissions4M;
import com.joker.api.wrapper.ListenerWrapper;

import io.dcloud.zw.R;
import io.dcloud.zw.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限助手类
 */
public class PermissionHelper {
    /**
     * 全部权限通过回调接口
     */
    public interface PermissionsAllGrantedCallback {
        /**
         * 全部权限通过成功
         * @param object
         */

        void onPermissionsAllGrantedSuccess(Object object);

        /**
         * 全部权限通过权限失败
         * @param object
         */

        void onPermissionsAllGrantedFail(Object object);

    }

    /**
     * Used for every permission check, string lookup and toast, and as the target of each
     * Permissions4M request.
     */
    private Activity activity;
    /**
     * Grant flags are set by the constructor and are only ever changed from false to true by the
     * grant callback, so a permission already held at construction never produces a success toast.
     */
    private boolean isCameraPermissionGranted = false;
    private boolean isLocationPermissionGranted = false;
    private boolean isCallPhonePermissionGranted = false;
    private boolean isRecordAudioPermissionGranted = false;

    /**
     * The activity must be non-null, because at API 23 and above the flag checks below call
     * checkSelfPermission on it.
     */
    public PermissionHelper(Activity activity) {
        this.activity = activity;
        isCameraPermissionGranted = isPermissionGranted(PermissionType.PERMISSION_CAMERA.getValue());
        isLocationPermissionGranted = isPermissionGranted(PermissionType.PERMISSION_ACCESS_FINE_LOCATION.getValue());
        isCallPhonePermissionGranted = isPermissionGranted(PermissionType.PERMISSION_CALL_PHONE.getValue());
        isRecordAudioPermissionGranted = isPermissionGranted(PermissionType.PERMISSION_RECORD_AUDIO.getValue());
    }

    /**
     * 是否已拥有指定权限
     *
     * @param permissionName
     * @return
     */
    public boolean isPermissionGranted(String permissionName) {
        // A null or empty name counts as granted, so such an entry never blocks
        // isAllNeededPermissionsGranted.
        if (TextUtils.isEmpty(permissionName)) {
            return true;
        }

        // Runtime permissions exist only from API 23 (Android 6.0). Below that, manifest
        // permissions are granted at install time, so the method reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }


    /**
     * 是否拥有所有需要的权限
     *
     * @param neededPermissionList
     * @return
     */
    public boolean isAllNeededPermissionsGranted(String... neededPermissionList) {
        // A null or empty argument list passes. Otherwise the first missing permission ends the
        // scan with false. For example, with CAMERA granted and RECORD_AUDIO denied, the method
        // returns false at the second name.
        if (neededPermissionList != null && neededPermissionList.length > 0) {
            for (String permissionName : neededPermissionList) {
                if (!isPermissionGranted(permissionName)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 申请所有需要的权限
     *
     * @param permissionRequestList
     * @param callback
     */

    public void applyPermissions(PermissionRequestItem[] permissionRequestList, final PermissionsAllGrantedCallback callback) {
        // With nothing to request, the fail callback receives a message string and no
        // Permissions4M request is started.
        if (permissionRequestList == null || permissionRequestList.length == 0) {
            if (callback != null) {
                callback.onPermissionsAllGrantedFail("paramters are null");
            }
            return;
        }

        final List<String> permissions = new ArrayList<>();
        List<Integer> requestCodes = new ArrayList<>();

        // The two lists stay index-aligned, so the i-th request code belongs to the i-th
        // permission. Items for camera and location give [CAMERA, ACCESS_FINE_LOCATION] with codes
        // [1, 2]. Duplicate items are added as they are.
        for (PermissionRequestItem requestItem : permissionRequestList) {
            permissions.add(requestItem.permission.getValue());
            requestCodes.add(requestItem.requestCode.getValue());
        }

        final String [] permissionsAry = permissions.toArray(new String[permissions.size()]);

        // Holds the request codes in the same order as permissionsAry, as the int array that
        // requestCodes takes.
        int[] requestCodesAry = CommonUtil.IntegerList2IntArray(requestCodes);

        // Permissions4M reports each result by request code, so the listeners below must match on
        // the same code values sent here.
        Permissions4M.get(activity).requestPermissions(permissionsAry).requestCodes(requestCodesAry).requestListener(new ListenerWrapper.PermissionRequestListener() {
            @Override
            public void permissionGranted(int requestCode) {
                // desc stays empty for an unknown code or for a grant that was already recorded,
                // and an empty desc suppresses the toast.
                String desc = "";
                if (requestCode == PermissionRequestCode.LOCATION_CODE.getValue()) {
                    if (!isLocationPermissionGranted) {
                        isLocationPermissionGranted = true;
                        // permit_result is formatted with the permission's display name and a
                        // success or fail word.
                        desc = String.format(activity.getString(R.string.permit_result),activity.getString(R.string.location), activity.getString(R.string.success));
                    }

                } else if (requestCode == PermissionRequestCode.CAMERA_CODE.getValue()) {
                    if (!isCameraPermissionGranted) {
                        isCameraPermissionGranted = true;
                        desc = String.format(activity.getString(R.string.permit_result), activity.getString(R.string.camera), activity.getString(R.string.success));
                    }
                } else if (requestCode == PermissionRequestCode.CALL_PHONE_CODE.getValue()) {
                    if (!isCallPhonePermissionGranted) {
                        isCallPhonePermissionGranted = true;
                        desc = String.format(activity.getString(R.string.permit_result), activity.getString(R.string.call_phone), activity.getString(R.string.success));
                    }
                } else if (requestCode == PermissionRequestCode.RECORD_AUDIO_CODE.getValue()) {
                    if (!isRecordAudioPermissionGranted) {
                        isRecordAudioPermissionGranted = true;
                        desc = String.format(activity.getString(R.string.permit_result), activity.getString(R.string.microphone), activity.getString(R.string.success));
                    }
                }

                if (!TextUtils.isEmpty(desc)) {
                    CommonUtil.showToast(activity,desc);
                }

                // Because permissionsAry already has the list's size, toArray fills and returns
                // that same array. Every requested permission is rechecked on each grant, so
                // success fires only if all of them are held at that moment. For example, with
                // camera and location requested, a camera grant while location is still denied
                // calls nothing.
                if (isAllNeededPermissionsGranted(permissions.toArray(permissionsAry))) {
                    if (callback != null) {
                        callback.onPermissionsAllGrantedSuccess(null);
                    }

                }
            }

            @Override
            public void permissionDenied(int requestCode) {
                // A denial only shows a toast. Neither this method nor permissionRationale calls
                // the callback.
                String desc = "";
                if (requestCode == PermissionRequestCode.LOCATION_CODE.getValue()) {
                    desc = String.format(activity.getString(R.string.permit_result), activity.getString(R.string.location), activity.getString(R.string.fail));
                } else if (requestCode == PermissionRequestCode.CAMERA_CODE.getValue()) {
                    desc = String.format(activity.getString(R.string.permit_result), activity.getString(R.string.camera), activity.getString(R.string.fail));
                } else if (requestCode == PermissionRequestCode.CALL_PHONE_CODE.getValue()) {
                    desc = String.format(activity.getString(R.string.permit_result), activity.getString(R.string.call_phone), activity.getString(R.string.fail));
                } else if (requestCode == PermissionRequestCode.RECORD_AUDIO_CODE.getValue()) {
                    desc = String.format(activity.getString(R.string.permit_result), activity.getString(R.string.microphone), activity.getString(R.string.fail));
                }

                if (!TextUtils.isEmpty(desc)) {
                    CommonUtil.showToast(activity,desc);
                }
            }

            @Override
            public void permissionRationale(int requestCode) {
                // Runs when Permissions4M asks for a rationale. The open_permit string takes only
                // the permission's display name.
                String desc = "";
                if (requestCode == PermissionRequestCode.LOCATION_CODE.getValue()) {
                    desc = String.format(activity.getString(R.string.open_permit), activity.getString(R.string.location));
                } else if (requestCode == PermissionRequestCode.CAMERA_CODE.getValue()) {
                    desc = String.format(activity.getString(R.string.open_permit), activity.getString(R.string.camera));
                } else if (requestCode == PermissionRequestCode.CALL_PHONE_CODE.getValue()) {
                    desc = String.format(activity.getString(R.string.open_permit), activity.getString(R.string.call_phone));
                } else if (requestCode == PermissionRequestCode.RECORD_AUDIO_CODE.getValue()) {
                    desc = String.format(activity.getString(R.string.open_permit), activity.getString(R.string.microphone));
                }

                if (!TextUtils.isEmpty(desc)) {
                    CommonUtil.showToast(activity,desc);
                }

            }
        }).requestCustomRationaleListener(new ListenerWrapper.PermissionCustomRationaleListener() {
            @Override
            public void permissionCustomRationale(int requestCode) {
                // Rebuilds a request item for a known code and asks for that single permission
                // again. An unrecognized code leaves requestItem null, and nothing is requested.
                PermissionRequestItem requestItem = null;
                if (requestCode == PermissionRequestCode.LOCATION_CODE.getValue()) {
                    // need_permit receives the display name twice.
                    String msg = String.format(activity.getString(R.string.need_permit), activity.getString(R.string.location), activity.getString(R.string.location));
                    requestItem = new PermissionRequestItem(msg, PermissionType.PERMISSION_ACCESS_FINE_LOCATION, PermissionRequestCode.LOCATION_CODE);
                } else if (requestCode == PermissionRequestCode.CAMERA_CODE.getValue()) {
                    String msg = String.format(activity.getString(R.string.need_permit), activity.getString(R.string.camera), activity.getString(R.string.camera));
                    requestItem = new PermissionRequestItem(msg, PermissionType.PERMISSION_CAMERA, PermissionRequestCode.CAMERA_CODE);
                } else if (requestCode == PermissionRequestCode.CALL_PHONE_CODE.getValue()) {
                    String msg = String.format(activity.getString(R.string.need_permit), activity.getString(R.string.call_phone), activity.getString(R.string.call_phone));
                    requestItem = new PermissionRequestItem(msg, PermissionType.PERMISSION_CALL_PHONE, PermissionRequestCode.CALL_PHONE_CODE);
                } else if (requestCode == PermissionRequestCode.RECORD_AUDIO_CODE.getValue()) {
                    String msg = String.format(activity.getString(R.string.need_permit), activity.getString(R.string.microphone), activity.getString(R.string.microphone));
                    requestItem = new PermissionRequestItem(msg, PermissionType.PERMISSION_RECORD_AUDIO, PermissionRequestCode.RECORD_AUDIO_CODE);
                }

                if (requestItem != null) {
                    callPermissionDialog(requestItem);
                }
            }
        }).request();
    }

    /**
     * 申请权限对话框
     *
     * @param requestItem
     */
    private void callPermissionDialog(final PermissionRequestItem requestItem) {
        // requestOnRationale makes this the follow-up request after a rationale. Only the item's
        // permission and request code are passed on.
        Permissions4M.get(activity).requestOnRationale()
                .requestPermissions(requestItem.permission.getValue())
                .requestCodes(requestItem.requestCode.getValue())
                .request();
    }

    /**
     * PermissionRequestItem
     */
    public static class PermissionRequestItem {
        /**
         * 权限描述infomation
         */
        public String message = "";
        /**
         * Supplies the Android permission string to request.
         */
        public PermissionType permission;
        /**
         * The code that routes Permissions4M callbacks back to the matching branch in
         * applyPermissions.
         */
        public PermissionRequestCode requestCode;

        public PermissionRequestItem(String msg, PermissionType permission, PermissionRequestCode requestCode) {
            this.message = msg;
            this.permission = permission;
            this.requestCode = requestCode;
        }
    }

    /**
     * PermissionType
     */
    public enum PermissionType {
        /**
         * Each constant wraps the Manifest permission string that getValue returns.
         */
        PERMISSION_CAMERA(Manifest.permission.CAMERA),
        PERMISSION_ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
        PERMISSION_CALL_PHONE(Manifest.permission.CALL_PHONE),
        PERMISSION_RECORD_AUDIO(Manifest.permission.RECORD_AUDIO);

        protected String permission = "";

        private PermissionType(String permission) {
            this.permission = permission;
        }

        public String getValue() {
            return this.permission;
        }
    }

    /**
     * PermissionRequestCode
     */
    public enum PermissionRequestCode {
        /**
         * Codes must stay distinct, because the callbacks in applyPermissions tell permissions
         * apart only by these integers.
         */
        CAMERA_CODE(1),
        LOCATION_CODE(2),
        CALL_PHONE_CODE(3),
        RECORD_AUDIO_CODE(4);

        protected int requestCode = 0;

        private PermissionRequestCode(int code) {
            this.requestCode = code;
        }

        public int getValue() {
            return this.requestCode;
        }
    }
}
