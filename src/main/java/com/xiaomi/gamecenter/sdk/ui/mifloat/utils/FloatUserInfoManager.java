/*
 * Holds the player's level and VIP standing that the float window shows.
 */
package com.xiaomi.gamecenter.sdk.ui.mifloat.utils;

import com.xiaomi.gamecenter.sdk.entry.UserLevelAndVipInfo;

public final class FloatUserInfoManager {
    private static final FloatUserInfoManager instance = new FloatUserInfoManager();
    private volatile UserLevelAndVipInfo userLevelAndVipInfo;

    public static FloatUserInfoManager getInstance() {
        return instance;
    }

    public void setUserLevelAndVipInfo(UserLevelAndVipInfo info) {
        userLevelAndVipInfo = info;
    }
}
