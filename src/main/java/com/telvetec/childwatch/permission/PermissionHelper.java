package com.telvetec.childwatch.permission;

import android.app.Activity;
import android.support.v4.app.Fragment;

import kr.co.namee.permissiongen.PermissionGen;

/**
 * Asks for runtime permissions through PermissionGen; the answer comes to the caller's
 * @PermissionSuccess or @PermissionFail method with the same request code.
 */
public class PermissionHelper {

    public static void requestPermission(Activity activity, int requestCode, String... permissions) {
        PermissionGen.with(activity).addRequestCode(requestCode).permissions(permissions).request();
    }

    /**
     * Support-library Fragment overload. The annotated methods belong on this fragment.
     */
    public static void requestPermission(Fragment fragment, int requestCode, String... permissions) {
        PermissionGen.with(fragment).addRequestCode(requestCode).permissions(permissions).request();
    }
}
