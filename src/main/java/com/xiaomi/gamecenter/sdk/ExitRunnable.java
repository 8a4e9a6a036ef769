/*
 * Sends the exit request to the SDK service and posts the outcome to the platform's callback
 * handler. When checkServiceAvailable is nonzero it clears the login flag and account and posts a
 * not-connected runnable; otherwise it calls appExit and posts the returned code after 200 ms.
 */
package com.xiaomi.gamecenter.sdk;

import android.os.RemoteException;

final class ExitRunnable implements Runnable {
    final MiCommplatform platform;
    final OnExitListner listener;

    ExitRunnable(MiCommplatform miCommplatform, OnExitListner onExitListener) {
        this.platform = miCommplatform;
        this.listener = onExitListener;
    }

    @Override
    public final void run() {
        if (SDKConnection.checkServiceAvailable() != 0) {
            this.platform.mTouch = false;
            MiCommplatform.IS_LOGGED_IN = false;

            if (MiCommplatform.appInfo != null)
                MiCommplatform.appInfo.setAccount(null);

            MiCommplatform.callbackHandler.post(new ExitNotConnectedRunnable(this));
            return;
        }

        try {
            // Availability is checked again; if it changed since the first check, login state is
            // cleared and a disconnected runnable is posted instead.
            if (SDKConnection.checkServiceAvailable() == 0) {
                int code = SDKConnection.getSdk().appExit();
                MiCommplatform.callbackHandler.postDelayed(new ExitResultRunnable(this, code), 200L);
            } else {
                MiCommplatform.IS_LOGGED_IN = false;

                if (MiCommplatform.appInfo != null)
                    MiCommplatform.appInfo.setAccount(null);

                MiCommplatform.callbackHandler.post(new ExitDisconnectedRunnable(this));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            MiCommplatform.callbackHandler.post(new ExitDisconnectedRunnable(this));
        } finally {
            // With the early return clearing it too, mTouch ends false on every path.
            this.platform.mTouch = false;
        }

    }
}
