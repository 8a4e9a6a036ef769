/*
 * Logs the user out through the service and tells the listener the outcome: -104 after a
 * successful logout, or -103 when the service check returns nonzero or any step throws.
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.ui.mifloat.floatwindow.MiFloatManager;

final class LogoutTask implements Runnable {
	final MiCommplatform commplatform;
	final OnLoginProcessListener listener;

    LogoutTask(MiCommplatform commplatform, OnLoginProcessListener listener) {
        this.commplatform = commplatform;
        this.listener = listener;
    }
	
	public final void run() {
 	   try {
            int status = SDKConnection.checkServiceAvailableSilently();
            if (status != 0) {
                commplatform.mTouch = false;
                listener.finishLoginProcess(-103, null);
            } else {
                // After the service call, the account on appInfo is cleared before the listener
                // runs, so the callback sees no account; the float window is reset last.
                SDKConnection.getSdk().miLogout(commplatform.getVersion());
                MiCommplatform.appInfo.setAccount(null);

                commplatform.mTouch = false;
                listener.finishLoginProcess(-104, null);
                
                MiFloatManager.getInstance().reset();
            }
        } catch (Exception e) {
        	commplatform.mTouch = false;
            listener.finishLoginProcess(-103, null);
            e.printStackTrace();
        } finally {
            commplatform.mTouch = false;
        }
    }
}
