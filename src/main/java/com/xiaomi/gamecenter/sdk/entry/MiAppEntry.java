/*
 * The app id and key that a request to the game server carries, taken from the game's MiAppInfo.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppEntry {
    private final String appId;
    private final String appKey;

    public MiAppEntry(MiAppInfo appInfo) {
        this.appId = appInfo.getAppId();
        this.appKey = appInfo.getAppKey();
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
