/*
 * Keeps the device id that the game service gives in the encrypted store.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.EncryptedPrefs;

public final class DeviceInfoStore {
    public static final String KEY_DEVICE_ID = "device_id";

    public static void saveDeviceId(Context context, String deviceId) {
        EncryptedPrefs prefs = EncryptedPrefs.getInstance();
        prefs.putString(KEY_DEVICE_ID, deviceId);
        prefs.save();
    }
}
