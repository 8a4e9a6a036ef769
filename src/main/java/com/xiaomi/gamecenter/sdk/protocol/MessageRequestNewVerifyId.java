/*
 * Asks the game server, over MiLink, whether the signed-in user's identity is verified. request()
 * blocks and returns the reply's JSON text, or "" on failure.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.content.Context;

import com.mi.milink.sdk.aidl.PacketData;
import com.xiaomi.gamecenter.sdk.milink.MiLinkSender;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Each instance carries one account's values, and request may be called more than once.
 */
public final class MessageRequestNewVerifyId {
    public static final String CMD_VERIFY_ID = "gamecenter.verifyid";

    private final Context context;
    private final String session;
    private final String appId;
    private final long uid;
    private final String token;
    private final long appUid;

    public MessageRequestNewVerifyId(Context context, String session, String appId, long uid, String token, long appUid) {
        this.context = context;
        this.session = session;
        this.appId = appId;
        this.uid = uid;
        this.token = token;
        this.appUid = appUid;
    }

    public String request() {
        byte[] body;
        try {
            // Builds the body as UTF-8 JSON with six keys, with uid and appUid as numbers; a
            // JSONException returns "" before anything is sent.
            body = new JSONObject().put("session", session).put("appId", appId).put("uid", uid)
                    .put("token", token).put("appUid", appUid).put("packageName", context.getPackageName())
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        // MiLinkSender waits up to its 10000 ms timeout and gives null on timeout or failure.
        PacketData rsp = MiLinkSender.send(new PacketData(CMD_VERIFY_ID, body));
        // Both no packet and a packet without data give "", the same as a failed build, so callers
        // cannot tell these apart; otherwise the bytes are decoded as UTF-8.
        return rsp == null || rsp.getData() == null ? "" : new String(rsp.getData(), StandardCharsets.UTF_8);
    }
}
