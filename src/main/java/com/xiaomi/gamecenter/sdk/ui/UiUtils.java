/*
 * Toasts of the game-service part: each runs as a ToastTask on the main thread, and the newest one
 * replaces the one held in sToast.
 */
package com.xiaomi.gamecenter.sdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class UiUtils {
    public static Toast sToast;

    public static void showToast(Context context, String message) {
        new Handler(Looper.getMainLooper()).post(new ToastTask(context, message, Toast.LENGTH_SHORT));
    }
}
