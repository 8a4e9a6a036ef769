/*
 * Drives one login attempt: it opens the login window, blocks until the window's callback signals
 * the lock, then reads the account and account type from the shared data action. A null account
 * with result code -15 or -16 restarts login through miLogin with the stored activity and
 * listener, naming the channel, and returns without calling this runnable's listener. Otherwise it
 * sends reports, stores the account and refreshes the float window on success, clears the touch
 * flag, sets IS_LOGGED_IN from whether an account came back, and calls finishLoginProcess.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.MiClassKey;
import com.xiaomi.gamecenter.sdk.ui.UiActionHelper;
import com.xiaomi.gamecenter.sdk.ui.mifloat.floatwindow.MiFloatManager;
import com.xiaomi.gamecenter.sdk.ui.mifloat.utils.FloatUserInfoManager;
import com.xiaomi.gamecenter.sdk.utils.ReporterUtils;

final class LoginRunnable implements Runnable {
    final Activity activity;
    final OnLoginProcessListener listener;
    final boolean isLogout = false;

    LoginRunnable(Activity activity, OnLoginProcessListener onLoginProcessListener) {
        this.activity = activity;
        this.listener = onLoginProcessListener;
    }

    @Override
    public final void run() {
        // Cleared first so the flag reads false while the window is open.
        MiCommplatform.IS_LOGGED_IN = false;
        // A fresh zero-length array serves only as the monitor shared with LoginWindowCallback.
        byte[] lock = new byte[0];
        ActionTransfor.DataAction dataAction = new ActionTransfor.DataAction();
        dataAction.extras.putBoolean("islogout", this.isLogout);
        dataAction.extras.putString("uploadindex", SDKAccountUtil.loginAccount);
        UiActionHelper.onActionStart(MiClassKey.LOGIN_WINDOW);

        // Block until the login window callback wakes this thread; the window opens under the lock,
        // so its answer cannot come before the wait
        synchronized (lock) {
            ActionTransfor.startAction(this.activity, MiClassKey.LOGIN_WINDOW, dataAction, new LoginWindowCallback(this, dataAction, lock));
            try {
                // Any exception from wait is swallowed and the code goes on to read whatever the
                // data action holds.
                lock.wait();
            } catch (Exception ignored) {
            }
        }

        UiActionHelper.onActionFinish(MiClassKey.LOGIN_WINDOW);
        MiAccountInfo accountInfo = dataAction.extras.getParcelable("account");
        int accountType = dataAction.extras.getInt("accountType");
        if (accountInfo == null) {
            if (dataAction.resultCode == -15) {
                MiCommplatform.getInstance().setTouch(false);
                MiCommplatform.getInstance().miLogin(MiCommplatform.sLoginActivity, MiCommplatform.sOnLoginProcessListener, "wechat");
                return;
            }

            if (dataAction.resultCode == -16) {
                MiCommplatform.getInstance().setTouch(false);
                MiCommplatform.getInstance().miLogin(MiCommplatform.sLoginActivity, MiCommplatform.sOnLoginProcessListener, "weibo");
                return;
            }

            ReporterUtils.getInstance().xmsdkReport(2047);
        } else if (dataAction.resultCode == 0) {
            try {
                Log.e("MiGameSDK", "pkgName:" + this.activity.getPackageName() + ",code:" + dataAction.resultCode);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ReporterUtils.FastXmsdkReport(this.activity, 20, accountInfo.getUid(), true);
            ReporterUtils.getInstance().xmsdkReport(20, String.valueOf(accountType), true);
            ReporterUtils.getInstance().xmsdkReport(2045);
            ReporterUtils.getInstance().xmsdkReportOpenId(accountInfo.getUid());
            MiCommplatform.getInstance().getMiAppInfo().setAccount(accountInfo);
            FloatUserInfoManager.getInstance().setUserLevelAndVipInfo(null);
            MiCommplatform.IS_LOGGED_IN = true;
            MiFloatManager.getInstance().refreshAfterLogin();
        } else {
            // A non-null account with a nonzero code is reported as a failure, with -12 getting
            // its own report code.
            if (dataAction.resultCode == -12)
                ReporterUtils.getInstance().xmsdkReport(10);
            else {
                ReporterUtils.getInstance().xmsdkReport(2046);
            }
        }

        MiCommplatform.getInstance().setTouch(false);
        // The flag follows only whether an account came back, so a non-null account with a nonzero
        // result code still leaves it true.
        if (accountInfo == null) {
            MiCommplatform.IS_LOGGED_IN = false;
            Log.e("MIO-LoginInfo", "Login failed: MiAccountInfo is null");
        } else {
            MiCommplatform.IS_LOGGED_IN = true;
            Log.e("MIO-LoginInfo", "Login success");
        }

        // The listener gets the raw result code, so callers must check it as well as the account.
        this.listener.finishLoginProcess(dataAction.resultCode, accountInfo);
    }
}
