/*
 * Marks when a window opened by ActionTransfor starts and finishes, and logs how long it was open.
 */
package com.xiaomi.gamecenter.sdk.ui;

import android.os.SystemClock;
import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

public final class UiActionHelper {
    private static final Map<MiClassKey, Long> started = new EnumMap<>(MiClassKey.class);

    public static synchronized void onActionStart(MiClassKey key) {
        started.put(key, SystemClock.elapsedRealtime());
    }

    public static synchronized void onActionFinish(MiClassKey key) {
        Long start = started.remove(key);
        if (start != null) {
            Log.i("MiGameSDK.Ui", key + " open for " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
