/*
 * The game server's identity-verification reply: errCode (200 verified, 407 not verified) and
 * verified.
 */
package com.xiaomi.gamecenter.sdk.verifyid;

import org.json.JSONObject;

public final class MessageVerifyId {
    private final int errorCode;
    private final boolean verified;

    public MessageVerifyId(JSONObject json) {
        errorCode = json.optInt("errCode", -1);
        verified = json.optBoolean("verified");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isVerified() {
        return verified;
    }
}
