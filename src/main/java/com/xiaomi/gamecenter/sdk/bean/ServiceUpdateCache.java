/*
 * The game server's answer to the service version check, kept until the next login: its code,
 * whether the installed service needs the update, the newest version, and the update dialog's
 * note, guide word and download URL.
 */
package com.xiaomi.gamecenter.sdk.bean;

import org.xiaomi.gamecenter.milink.msg.LoginProto;

public final class ServiceUpdateCache {
    private final int code;
    private final boolean needUpdate;
    private final String version;
    private final String note;
    private final String guideWord;
    private final String downloadUrl;

    public ServiceUpdateCache(LoginProto.CheckSdkVersionRsp rsp) {
        code = rsp.getRetCode();
        needUpdate = rsp.getNeedUpdate();
        version = rsp.getVersion();
        note = rsp.getNote();
        guideWord = rsp.getGuideWord();
        downloadUrl = rsp.getDownloadUrl();
    }

    public int getCode() {
        return code;
    }

    public boolean needUpdate() {
        return needUpdate;
    }

    public String getVersion() {
        return version;
    }

    public String getNote() {
        return note;
    }

    public String getGuideWord() {
        return guideWord;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
