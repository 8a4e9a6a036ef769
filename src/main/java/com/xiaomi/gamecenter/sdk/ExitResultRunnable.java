/*
 * Hands the code that the service's appExit answered to the exit listener.
 */
package com.xiaomi.gamecenter.sdk;

final class ExitResultRunnable implements Runnable {
    final ExitRunnable exitRunnable;
    final int code;

    ExitResultRunnable(ExitRunnable exitRunnable, int code) {
        this.exitRunnable = exitRunnable;
        this.code = code;
    }

    @Override
    public void run() {
        exitRunnable.listener.onExit(code);
    }
}
