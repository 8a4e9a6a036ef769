/*
 * Stand-in for the MiLink client: sendAsync posts the packet to the game server at `server` (an
 * http://127.0.0.1:port address; header X-Command names the command, the body is the payload) on
 * a thread of its own and answers the listener from there. No server set, a refused connection or
 * a timeout give onDataSendFailed with CODE_UNREACHABLE; a server refusal gives its HTTP status.
 */
package com.mi.milink.sdk.client;

import com.mi.milink.sdk.aidl.PacketData;
import com.mi.milink.sdk.session.common.ResponseListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class MiLinkClient {
    public static final int CODE_UNREACHABLE = 110;
    public static volatile String server;

    private MiLinkClient() {
    }

    public static void sendAsync(PacketData packet, int timeoutMs, ResponseListener listener) {
        new Thread(() -> send(packet, timeoutMs, listener), "milink-send").start();
    }

    private static void send(PacketData packet, int timeoutMs, ResponseListener listener) {
        String address = server;
        if (address == null) {
            listener.onDataSendFailed(CODE_UNREACHABLE, "no milink server");
            return;
        }
        byte[] reply;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(address + "/milink").openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setDoOutput(true);
            conn.setRequestProperty("X-Command", packet.getCommand());
            try (OutputStream out = conn.getOutputStream()) {
                out.write(packet.getData());
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                listener.onDataSendFailed(status, conn.getResponseMessage());
                return;
            }
            try (InputStream in = conn.getInputStream()) {
                reply = in.readAllBytes();
            }
        } catch (IOException e) {
            listener.onDataSendFailed(CODE_UNREACHABLE, e.toString());
            return;
        }
        listener.onDataSendSuccess(0, new PacketData(packet.getCommand(), reply));
    }
}
