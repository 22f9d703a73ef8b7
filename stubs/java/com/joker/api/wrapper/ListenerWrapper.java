/* Stand-in for the Permissions4M runtime-permission library, which no registry here serves. */
package com.joker.api.wrapper;

public class ListenerWrapper {

    public interface PermissionRequestListener {
        void permissionGranted(int code);

        void permissionDenied(int code);

        void permissionRationale(int code);
    }

    public interface PermissionCustomRationaleListener {
        void permissionCustomRationale(int code);
    }
}
