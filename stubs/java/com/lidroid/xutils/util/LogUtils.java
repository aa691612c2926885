// Stand-in for xUtils 2 LogUtils, which no registry serves: static logging over android.util.Log;
// allowE switches the error-level output off.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "LogUtils";

    public static boolean allowE = true;

    public static void d(String content) {
        Log.d(TAG, content);
    }

    public static void e(String content) {
        if (allowE) {
            Log.e(TAG, content);
        }
    }
}
