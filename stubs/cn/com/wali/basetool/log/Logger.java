/*
 * Stand-in for the basetool Logger: writes to android.util.Log; d() only while DEBUG is on.
 */
package cn.com.wali.basetool.log;

import android.util.Log;

public final class Logger {
    public static boolean DEBUG = true;
    private static final String TAG = "MiGameSDK";

    private Logger() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
