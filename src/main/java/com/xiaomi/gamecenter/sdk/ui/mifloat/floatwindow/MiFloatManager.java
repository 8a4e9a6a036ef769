/*
 * The float window: a small label over the activity in front that shows the signed-in account.
 * All view work runs on the main thread.
 */
package com.xiaomi.gamecenter.sdk.ui.mifloat.floatwindow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.anti.MiAntiSDK;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.ui.mifloat.utils.FloatUserInfoManager;

public final class MiFloatManager {
    private static final MiFloatManager instance = new MiFloatManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView floatView;

    public static MiFloatManager getInstance() {
        return instance;
    }

    /** Shows the window with the account now on the app info. */
    public void refreshAfterLogin() {
        mainHandler.post(() -> {
            removeView();
            Activity activity = MiAntiSDK.getCurrentActivity();
            MiAccountInfo account = MiCommplatform.getInstance().getMiAppInfo().getAccount();
            if (activity == null || account == null) {
                return;
            }
            floatView = new TextView(activity);
            floatView.setText("小米账号 " + account.getUid());
            ((ViewGroup) activity.getWindow().getDecorView()).addView(floatView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        });
    }

    public void hideFloatWindow() {
        mainHandler.post(this::removeView);
    }

    /** Hides the window and forgets the player's level info, as before a new login. */
    public void reset() {
        FloatUserInfoManager.getInstance().setUserLevelAndVipInfo(null);
        hideFloatWindow();
    }

    public boolean isShowing() {
        return floatView != null;
    }

    private void removeView() {
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }
}
