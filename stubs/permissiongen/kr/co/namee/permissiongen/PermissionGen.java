// Stand-in for PermissionGen (not served by any registry): asks the host for the runtime permissions not yet
// granted and calls the host object's @PermissionSuccess or @PermissionFail method for the request code, at
// once when all are granted already (or cannot be asked for below API 23), else from
// onRequestPermissionsResult, which the Activity or support Fragment forwards.
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionGen {
    private final Object host;
    private int requestCode;
    private String[] permissions = new String[0];

    private PermissionGen(Object host) {
        this.host = host;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public static PermissionGen with(Fragment fragment) {
        return new PermissionGen(fragment);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        request(host, requestCode, permissions);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        dispatch(activity, requestCode, grantResults);
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        dispatch(fragment, requestCode, grantResults);
    }

    private static void request(Object host, int requestCode, String[] permissions) {
        Activity activity = host instanceof Fragment ? ((Fragment) host).getActivity() : (Activity) host;
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            call(host, PermissionSuccess.class, requestCode);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            call(host, PermissionFail.class, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    private static void dispatch(Object host, int requestCode, int[] grantResults) {
        // An empty grantResults, as after a cancelled request, counts as refused here; real
        // PermissionGen fails only on a denied entry, so it calls success in that case.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        call(host, granted ? PermissionSuccess.class : PermissionFail.class, requestCode);
    }

    private static void call(Object host, Class<? extends Annotation> kind, int requestCode) {
        for (Class<?> c = host.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation a = method.getAnnotation(kind);
                int code = a instanceof PermissionSuccess ? ((PermissionSuccess) a).requestCode()
                        : a instanceof PermissionFail ? ((PermissionFail) a).requestCode() : -1;
                if (a != null && code == requestCode) {
                    try {
                        method.setAccessible(true);
                        method.invoke(host);
                    } catch (Exception e) {
                        throw new RuntimeException("PermissionGen: " + method, e);
                    }
                    return;
                }
            }
        }
    }
}
