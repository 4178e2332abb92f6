/*
 * Reads the app's own version from the package manager.
 */
package com.garvito.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageInfoGetter {

    /**
     * The app's versionName from its manifest, or "" when the package is not found.
     */
    public static String getAppVersionName(Context context) {
        try {
            // Flag 0 requests no extra package details; versionName itself can be null when the
            // manifest does not set it.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
