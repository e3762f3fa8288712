package com.zentenia.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Requests the permissions not granted yet. When all already are, runs onGranted (if given)
     * instead.
     */
    public static void askPermission(Activity activity, String[] permissions, int requestCode, Runnable onGranted) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (onGranted != null) {
                onGranted.run();
            }
        } else {
            activity.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    /**
     * For a result of our request, runs granted when every permission was granted, else denied.
     * Either may be null.
     */
    public static void onRequestPermissionsResult(boolean ours, int[] grantResults, Runnable granted, Runnable denied) {
        if (!ours) {
            return;
        }
        boolean all = grantResults.length > 0;
        for (int result : grantResults) {
            all &= result == PackageManager.PERMISSION_GRANTED;
        }
        Runnable action = all ? granted : denied;
        if (action != null) {
            action.run();
        }
    }
}
