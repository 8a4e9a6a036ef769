/*
 * Receives the login window's outcome, puts it into the LoginRunnable's DataAction and wakes the
 * LoginRunnable waiting on the lock.
 */
package com.xiaomi.gamecenter.sdk;

import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;

final class LoginWindowCallback implements ActionTransfor.ActionCallback {
    final LoginRunnable loginRunnable;
    final ActionTransfor.DataAction dataAction;
    final byte[] lock;

    LoginWindowCallback(LoginRunnable loginRunnable, ActionTransfor.DataAction dataAction, byte[] lock) {
        this.loginRunnable = loginRunnable;
        this.dataAction = dataAction;
        this.lock = lock;
    }

    @Override
    public void onActionResult(int resultCode, Bundle data) {
        synchronized (lock) {
            dataAction.resultCode = resultCode;
            dataAction.extras.putAll(data);
            lock.notify();
        }
    }
}
