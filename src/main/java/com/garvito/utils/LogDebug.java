/*
 * Writes messages to Android's log at debug, error or verbose level, all under one tag so a single
 * logcat filter catches them.
 */
package com.garvito.utils;

import android.util.Log;

public class LogDebug {

    private static final String TAG = "garvito";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }
}
