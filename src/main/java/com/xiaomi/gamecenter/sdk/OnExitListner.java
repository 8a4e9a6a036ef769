/*
 * The game's listener for exit: the code that the service's appExit answered, or NOT_CONNECTED /
 * DISCONNECTED when the service could not be asked.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    int NOT_CONNECTED = -2;
    int DISCONNECTED = -3;

    void onExit(int code);
}
