/*
 * Sends one packet over MiLink and waits for the answer: a ResultFuture completed by a
 * MiLinkResponseListener. Returns the answer packet, or null on failure or after the timeout (the
 * future is then cancelled, so a late answer is only reported).
 */
package com.xiaomi.gamecenter.sdk.milink;

import android.util.Log;

import com.mi.milink.sdk.aidl.PacketData;
import com.mi.milink.sdk.client.MiLinkClient;

import java.util.concurrent.TimeUnit;

public final class MiLinkSender {
    public static final int TIMEOUT_MS = 10000;

    private MiLinkSender() {
    }

    public static PacketData send(PacketData packet) {
        ResultFuture future = new ResultFuture();
        MiLinkClient.sendAsync(packet, TIMEOUT_MS, new MiLinkResponseListener(future));
        try {
            return future.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            future.cancel();
            Log.w("MiGameSDK.MiLink", packet.getCommand() + " failed: " + e);
            return null;
        }
    }
}
