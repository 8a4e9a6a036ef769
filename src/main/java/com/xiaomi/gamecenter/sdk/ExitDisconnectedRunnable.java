/*
 * Tells the exit listener that the service went away before it could be asked.
 */
package com.xiaomi.gamecenter.sdk;

final class ExitDisconnectedRunnable implements Runnable {
    final ExitRunnable exitRunnable;

    ExitDisconnectedRunnable(ExitRunnable exitRunnable) {
        this.exitRunnable = exitRunnable;
    }

    @Override
    public void run() {
        exitRunnable.listener.onExit(OnExitListner.DISCONNECTED);
    }
}
