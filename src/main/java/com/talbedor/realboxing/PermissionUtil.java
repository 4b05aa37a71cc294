/*
 * Returns true only when a non-empty grant array is all PackageManager.PERMISSION_GRANTED;
 * {GRANTED, DENIED} and {} both give false.
 */
package com.talbedor.realboxing;

import android.content.pm.PackageManager;

public abstract class PermissionUtil {
    // Util class

    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
