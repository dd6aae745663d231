/*
 * Requests one runtime permission at a time and stores each callback under a new request code. The
 * activity must pass its permission result to doByPermissionRequestResult, which looks up that
 * callback, removes it and answers it. After every result it also stores in the preferences
 * whether all of the manifest's permissions are now granted.
 */
package cn.jj.base.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.SparseArray;

import cn.jj.base.log.JJLog;
import cn.jj.base.util.JJUtil;

/**
 * Asks for runtime permissions and answers each request's callback when its result arrives.
 */
public class JJPermissionManager {
    private static final String TAG = "JJPermissionManager";
    private static final String KEY_ALL_PERMISSION_STATE = "app_get_all_permission_state";

    /**
     * Maps each request code to the callback still waiting for it; an entry lives from
     * askPermission until its result arrives.
     */
    private static final SparseArray<JJPermissionResponseInterface> sCallbacks =
            new SparseArray<JJPermissionResponseInterface>();
    /**
     * Codes count up by one from 100, one per request, so two pending requests in the same process
     * never share a code.
     */
    private static int sNextRequestCode = 100;

    public static void askPermission(Activity activity, String permission, JJPermissionResponseInterface callback) {
        // A permission that is already granted answers the callback at once, on the caller's
        // thread, without taking a request code.
        if (isGranted(activity, permission)) {
            callback.doByPermissionCheck(true);
            return;
        }
        int requestCode = sNextRequestCode++;
        sCallbacks.put(requestCode, callback);
        JJLog.i(TAG, "askPermission " + permission + ", requestCode=" + requestCode);
        // Activity.requestPermissions needs API 23 or later.
        activity.requestPermissions(new String[] {permission}, requestCode);
    }

    public static void doByPermissionRequestResult(int requestCode, String[] permissions, int[] grantResults) {
        JJPermissionResponseInterface callback = sCallbacks.get(requestCode);
        if (callback != null) {
            sCallbacks.remove(requestCode);
            // Only the first result counts, matching the single permission that was asked for; an
            // empty array, as when the request is interrupted, counts as denied.
            callback.doByPermissionCheck(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
        // Runs for every result, even one whose request code has no callback.
        JJUtil.setBoolForKey(KEY_ALL_PERMISSION_STATE, isAllGranted(JJUtil.getContext()));
    }

    private static boolean isGranted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether every permission that the manifest asks for is granted. */
    private static boolean isAllGranted(Context context) {
        try {
            String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            // Stops at the first permission that is not granted; normal permissions, granted at
            // install, pass this check as well.
            for (String permission : requested) {
                if (!isGranted(context, permission)) {
                    return false;
                }
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            JJLog.e(TAG, e.toString());
            // A package that cannot be found counts as not all granted.
            return false;
        }
    }
}
