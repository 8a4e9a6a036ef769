/*
 * Calls miWindow on the service and reports to the listener: 0 when the call returns, or -18003
 * when the service check fails or anything throws.
 */
package com.xiaomi.gamecenter.sdk;

final class PayTask implements Runnable {
    final MiCommplatform commplatform;
    final OnPayProcessListener listener;

    PayTask(MiCommplatform commplatform, OnPayProcessListener listener) {
        this.commplatform = commplatform;
        this.listener = listener;
    }
    
    public final void run() {
        try {
            int status = SDKConnection.checkServiceAvailableSilently();
            // Any nonzero status from the silent check counts as unavailable. mTouch is cleared
            // before every callback and again in finally.
            if (status != 0) {
                commplatform.mTouch = false;
                listener.finishPayProcess(-18003);
            } else {
                SDKConnection.getSdk().miWindow();
                commplatform.mTouch = false;
                listener.finishPayProcess(0);
            }
        } catch (Exception e) {
            commplatform.mTouch = false;
            listener.finishPayProcess(-18003);
            e.printStackTrace();
        } finally {
            commplatform.mTouch = false;
        }
    }
}
