/*
 * String values kept in the app's shared preferences; a null value removes the key.
 */
package prj.iyinghun.platform.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import prj.iyinghun.platform.sdk.manager.YH_Common;

public class DataStore {

    private static SharedPreferences prefs() {
        return YH_Common.getContext().getSharedPreferences("iyinghun_data", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void putString(String key, String value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }
}
