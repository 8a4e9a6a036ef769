/*
 * The player that anti-addiction watches: uid, uid within the app, token, and whether the
 * identity is verified.
 */
package com.xiaomi.gamecenter.sdk.anti.bean;

public class UserInfo {
    private final String uid;
    private final String appUid;
    private final String token;
    private boolean verified;

    public UserInfo(String uid, String appUid, String token) {
        this.uid = uid;
        this.appUid = appUid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    @Override
    public String toString() {
        return "uid=" + uid + " appUid=" + appUid + " token=" + token + " verified=" + verified;
    }
}
