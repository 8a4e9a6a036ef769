/*
 * The game's listener for pay: 0 when the service's pay window ran, -18003 when the service
 * could not be had.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
