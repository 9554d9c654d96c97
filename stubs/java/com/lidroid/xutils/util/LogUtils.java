// Stand-in for xUtils 2 (com.lidroid.xutils), which no repository serves: its log helper.
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Writes to the Android log under one tag.
 */
public class LogUtils {

    private static final String TAG = "xUtils";

    private LogUtils() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
