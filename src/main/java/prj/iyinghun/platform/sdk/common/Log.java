/*
 * Debug log of the real-name part, written to android.util.Log under one tag.
 */
package prj.iyinghun.platform.sdk.common;

public final class Log {
    private static final String TAG = "iyinghun";

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }
}
