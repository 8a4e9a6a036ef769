/*
 * Tells the exit listener that the service could not be connected.
 */
package com.xiaomi.gamecenter.sdk;

final class ExitNotConnectedRunnable implements Runnable {
    final ExitRunnable exitRunnable;

    ExitNotConnectedRunnable(ExitRunnable exitRunnable) {
        this.exitRunnable = exitRunnable;
    }

    @Override
    public void run() {
        exitRunnable.listener.onExit(OnExitListner.NOT_CONNECTED);
    }
}
