/*
 * Opens a window of the game-service part on the game's activity. The caller passes a DataAction
 * whose extras say what the window is to do; the window hands its outcome (result code and data)
 * to the callback when it closes.
 */
package com.xiaomi.gamecenter.sdk.ui;

import android.app.Activity;
import android.os.Bundle;

public final class ActionTransfor {

    public static class DataAction {
        public final Bundle extras = new Bundle();
        public int resultCode;
    }

    public interface ActionCallback {
        void onActionResult(int resultCode, Bundle data);
    }

    /** The window is built and shown on the main thread; LOGIN_WINDOW is the only key. */
    public static void startAction(Activity activity, MiClassKey key, DataAction action, ActionCallback callback) {
        activity.runOnUiThread(() -> new LoginWindow(activity, action.extras, callback).show());
    }
}
